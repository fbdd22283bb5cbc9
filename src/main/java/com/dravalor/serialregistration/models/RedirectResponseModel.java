/*
 * Maps a reply shaped like <service_api><redirect url="..."/></service_api> by reading the url
 * attribute of the redirect element.
 */
package com.dravalor.serialregistration.models;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@SuppressWarnings("unused")
@Root(name="service_api")
public class RedirectResponseModel implements Serializable
{
	@Attribute
	@Path("redirect/")
	private String url;

	public String getUrl() { return url; }
}
