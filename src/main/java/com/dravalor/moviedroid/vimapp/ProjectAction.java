/*
 * Names the project edit operations, covering arrangements, dropped files and titles, playlist
 * entries and transitions.
 */
package com.dravalor.moviedroid.vimapp;

public enum ProjectAction {
    CREATEARRANGEMENT,
    DROPFILE,
    DROPTITLE,
    MOVEPLAYLISTENTRY,
    REMOVEARRANGEMENT,
    SAVEARRANGEMENT,
    LOADARRANGEMENT,
    REMOVEPLAYLISTENTRY,
    TRIMPLAYLISTENTRY,
    ADDTRANSITION,
    REMOVETRANSITION,
    MODIFYTRANSITIONLENGTH,
    SPLITPLAYLISTENTRY
}
