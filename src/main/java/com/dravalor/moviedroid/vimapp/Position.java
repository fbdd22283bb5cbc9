/*
 * Declares an empty class with no fields or methods.
 */
package com.dravalor.moviedroid.vimapp;

public class Position {}
