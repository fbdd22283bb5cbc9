/*
 * Reads an error element and hands back its id attribute as the registration error code.
 */
package com.dravalor.serialregistration.models;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@SuppressWarnings("unused")
@Root(name="error")
public class RegistrationErrorModel implements Serializable
{
	@Attribute
	private String id;

	public String getErrorCode() { return id; }
}
