/*
 * Factory contract that supplies ITitleConfig instances through createConfig.
 */
package com.dravalor.moviedroid.vimapp;

public interface ITitleConfigCreator {
  public ITitleConfig createConfig();
}
