package com.dravalor.android.utilities.tutorial;

import com.github.amlcurran.showcaseview.targets.Target;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Class for information about the tutorial step.
 *
 * The TutorialStep represents one step in a list of tutorial steps.
 * When a step is "current", a showcase with the tutorial data (target, title, text, buttons) will be displayed.
 *
 * TutorialStep objects are created by parsing XML data with a Simple XML Persister.
 * (see {@link TutorialModel} and tutorial.xml)
 *
 */
@Root(name = "step")
public class TutorialStep {
	
	/**
	 * Required. It is the map key in TutorialHelper, so each event should appear once per file.
	 */
	@Attribute
	private String event;
	
	/**
	 * Optional boolean attributes default to false when absent.
	 */
	@Attribute(required = false)
	private boolean enableBackButton;

	@Attribute(required = false)
	private boolean enableNextButton;
	
	/**
	 * When true, clicking the target view also advances the tutorial, and the listener is removed
	 * on the next step.
	 */
	@Attribute(required = false)
	private boolean allowViewOnClick;

	/**
	 * Not read from XML. It is set at runtime and stays on the step instance, so a target found
	 * once is reused by later triggers.
	 */
	private Target target;
	
	/**
	 * Only the part after the last dot is used as the R.id resource name.
	 */
	@Element(required = false, name ="target")
	private String targetID;
	
	/**
	 * Required string resource name. Text is optional and may be null.
	 */
	@Element(name = "title")
	private String titleID;
	
	@Element(required = false, name = "text")
	private String textID;
	
	/**
	 * @return the event id
	 */
	public String getEvent() {
		return event;
	}
	
	/**
	 * @return whether or not the back button should be enabled.
	 */
	public boolean isBackButtonEnabled() {
		return enableBackButton;
	}
	
	/**
	 * @return whether or not the next button should be enabled.
	 */
	public boolean isNextButtonEnabled() {
		return enableNextButton;
	}

	/**
	 * @return whether or not the user is allowed to click the desired view.
	 */
	public boolean isViewOnClickAllowed() {
		return allowViewOnClick;
	}
	
	/**
	 * @return the Target (UI element) that will be highlighted by the showcase.
	 */
	public Target getTarget() {
		return this.target;
	}
	
	/**
	 * @return the Title of the tutorial step (defined in <tt>strings.xml</tt>)
	 */
	public String getTitleID() {
		return titleID;
	}
	
	/**
	 * @return the text (description) of the tutorial step (defined in <tt>strings.xml</tt>).
     * This is not necessarily set - if a step should only show a target and buttons, text can be null.
	 */
	public String getTextID() {
		return textID;
	}
	
	/**
	 * @return the target identifier string from the XML data
	 */
	public String getTargetID() {
		return targetID;
	}
	
	/**
	 * @param target the target (UI element) that will be highlighted by the showcase.
	 */
	public void setTarget(Target target) {
		this.target = target;
	}
}
