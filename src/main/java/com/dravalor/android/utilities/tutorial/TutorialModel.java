/*
 * Root of the tutorial XML read by Simple XML; its step elements sit directly under the root and
 * fill the step list.
 */
package com.dravalor.android.utilities.tutorial;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "tutorial")
public class TutorialModel {

    @ElementList(inline = true)
    private List<TutorialStep> list;

    public List<TutorialStep> getTutorialSteps() {
        return this.list;
    }
}
