/*
 * Inflates the arranger playlist entry layout into this RelativeLayout and fills its title,
 * duration, type, thumbnail and badge views from a DecodeablePlayListEntry. Every constructor
 * calls setContentView, and every setter relies on the child views it looks up there.
 * setDecodeablePlayListEntry first hides the effect, transition and text badges, then shows each
 * one only when the wrapped entry supports it and a drawable can be resolved from the effect name.
 * Selection is passed on to the inner container and to the bound entry, and it shows or hides the
 * insert button while the insert option is on.
 */
package com.dravalor.android.moviedroid.views.aplelist;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravalor.android.met.R;
import com.dravalor.android.moviedroid.gui.EffectGUIConstants;
import com.dravalor.android.moviedroid.gui.EffectGUIHelper;
import com.dravalor.android.moviedroid.vimapp.interfaces.IMixEffectUser;
import com.dravalor.android.moviedroid.vimapp.interfaces.IPlaylistEntry;
import com.dravalor.android.renderengine.effects.EffectNumber;
import com.dravalor.android.utilities.PackageUtilities;
import com.dravalor.android.videoengine.mixlist.interfaces.IEffectUser;
import com.dravalor.android.videoengine.mixlist.interfaces.IMixListEntry;
import com.dravalor.android.videoengine.mixlist.interfaces.ITransition;
import com.dravalor.android.videoengine.mixlist.interfaces.IVideoTransition;
import com.dravalor.moviedroid.vimapp.EffectDescriptionStorage;
import com.dravalor.moviedroid.vimapp.MixEffectStorage;
import com.dravalor.moviedroid.vimapp.ProjectAdapter;

/**
 * Representation of an Item in the Arranger playlist view
 *
 */
public class ArrangementPlayListEntryVisualization extends RelativeLayout {

	private static final String TAG = ArrangementPlayListEntryVisualization.class.getSimpleName();
	private TextView _textViewTitle;
	private TextView _textViewProjectDuration;
	private ImageView _imageViewMainImage;
	private ImageView _imageViewTransitionOut;
	private ImageView _imageViewTransitionIn;
	private ImageView _imageViewEffect;
	private ImageView _imageViewText;
	private TextView _textViewDuration;
	private TextView _textViewEntryType;
	private RelativeLayout _container;
	private DecodeablePlayListEntry _decodeablePlayListEntry;
	private Button _buttonInsert;
	/**
	 * When true, setSelected shows the insert button on selection and hides it on deselection;
	 * when false, the button keeps whatever visibility setInsertOption gave it.
	 */
	private boolean _insertOption = true;
	private boolean _showProjectDuration = false;
	private Context _context;

	public ArrangementPlayListEntryVisualization(Context context) {
		super(context);
		_context = context;
		setContentView(context);
	}

	public ArrangementPlayListEntryVisualization(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
		setContentView(context);
	}

	public ArrangementPlayListEntryVisualization(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_context = context;
		setContentView(context);
	}

	/**
	 * Inflates with this view as the root, so the layout's children attach directly to this view
	 * and findViewById can find them here.
	 */
	public void setContentView(Context context) {
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.arranger_playlistentry, this);
		_container = (RelativeLayout) findViewById(R.id.arranger_playlistentry_container);
		_textViewTitle = (TextView) findViewById(R.id.arranger_playlistentry_title_textview);
		_imageViewMainImage = (ImageView) findViewById(R.id.arranger_playlistentry_imageview_background);
		_imageViewTransitionOut = (ImageView) findViewById(R.id.arranger_playlistentry_transition_out_imageview);
		_imageViewTransitionIn = (ImageView) findViewById(R.id.arranger_playlistentry_transition_in_imageview);
		_imageViewEffect = (ImageView) findViewById(R.id.arranger_playlistentry_effect_imageview);
		_imageViewText = (ImageView) findViewById(R.id.arranger_playlistentry_text_imageview);
		_textViewDuration = (TextView) findViewById(R.id.arranger_playlistentry_duration_textview);
		_textViewEntryType = (TextView) findViewById(R.id.arranger_playlistentry_type_textview);
		_buttonInsert = (Button) findViewById(R.id.arranger_playlistentry_button_insert);
		_textViewProjectDuration = (TextView) findViewById(R.id.arranger_playlistentry_textview_project_duration);
	}

	public void setMainImage(Bitmap bitmap) {
		_imageViewMainImage.setImageBitmap(bitmap);
	}

	/**
	 * Takes a View visibility constant, because setTransitionInRescource never changes the
	 * visibility of the in-transition icon.
	 */
	public void setInTransitionVisibility(int visibility){
		_imageViewTransitionIn.setVisibility(visibility);
	}

	/**
	 * A negative id means no transition and removes the icon from the layout with GONE;
	 * getTransitionImageResource returns -1 for that case.
	 */
	public void setTransitionOutRescource(int imageID) {
		if (imageID >= 0) {
			_imageViewTransitionOut.setImageResource(imageID);
			_imageViewTransitionOut.setVisibility(View.VISIBLE);
		} else {
			_imageViewTransitionOut.setVisibility(View.GONE);
		}
	}

	/**
	 * Unlike the out icon, the in icon keeps its visibility and shows a transparent color when
	 * there is no id, so it still takes up its space.
	 */
	public void setTransitionInRescource(int imageID) {
		if (imageID >= 0)
			_imageViewTransitionIn.setImageResource(imageID);
		else
			_imageViewTransitionIn.setImageResource(android.R.color.transparent);
	}

	public void setEffectResource(int imageID) {
		if (imageID >= 0) {
			_imageViewEffect.setImageResource(imageID);
			_imageViewEffect.setVisibility(View.VISIBLE);
		} else {
			_imageViewEffect.setVisibility(View.GONE);
		}
	}

	/**
	 * Uses the same negative-id rule as the effect badge; setDecodeablePlayListEntry passes the
	 * text drawable only when a title entry is attached.
	 */
	public void setHasTextResource(int imageID) {
		if (imageID >= 0) {
			_imageViewText.setImageResource(imageID);
			_imageViewText.setVisibility(View.VISIBLE);
		} else {
			_imageViewText.setVisibility(View.GONE);

		}
	}

	public void setEntryType(String typeName) {
		_textViewEntryType.setText(typeName);
		_textViewEntryType.setVisibility(View.VISIBLE);
	}

	/**
	 * Expects milliseconds and writes MM:SS, with minutes wrapping at 60. For example, 125000
	 * gives sec = 125 % 60 = 5 and min = 124995 / 1000 / 60 = 2, which shows "02:05"; 3725000 also
	 * shows "02:05".
	 */
	public void setDuration(long duration) {
		String txtMin, txtSec;

		int sec = (int) ((duration / (1000)) % 60);
		int min = (int) ((((duration - sec) / (1000)) / (60)) % 60);

		// Pads single digits with a zero, so 7 becomes "07".
		txtMin = min > 9 ? "" + min : "0" + min;
		txtSec = sec > 9 ? "" + sec : "0" + sec;

		_textViewDuration.setText(txtMin + ":" + txtSec);

	}

	/**
	 * A null title removes the view, while an empty string leaves it visible with no text.
	 */
	public void setTitle(String title) {
		if (title != null) {
			_textViewTitle.setText(title);
			_textViewTitle.setVisibility(View.VISIBLE);
		} else {
			_textViewTitle.setVisibility(View.GONE);
		}

	}

	/**
	 * The entry and its playlist entry must be non-null. The difference between end and start is
	 * divided by 1000000 because setDuration reads milliseconds, so 5000000000 becomes 5000, which
	 * shows "00:05".
	 */
	public void setDecodeablePlayListEntry(DecodeablePlayListEntry entry) {
		_decodeablePlayListEntry = entry;
		setDuration((_decodeablePlayListEntry.getIPlayListEntry().getEndTime() - _decodeablePlayListEntry
				.getIPlayListEntry().getStartTime()) / (long) 1000000);
		setEntryType(entry.getMediaTypeName());
		setTitle(entry.getTitle());

		IPlaylistEntry ple = entry.getIPlayListEntry();

		// Each badge is reset before its check, so a second call for another entry does not keep
		// badges left from the previous one.
		setEffectResource(-1);
		if (ple instanceof IEffectUser)
			setEffectResource(getEffectImageResource((IEffectUser) ple));

		setTransitionOutRescource(-1);
		setTransitionInRescource(-1);
		if (ple instanceof IMixEffectUser) {
			setTransitionOutRescource(getTransitionImageResource((IMixEffectUser) ple, IMixListEntry.TransitionDirection.OUT));
			setTransitionInRescource(getTransitionImageResource((IMixEffectUser) ple, IMixListEntry.TransitionDirection.IN));
		}

		setHasTextResource(-1);
		// The text badge depends only on whether a title entry was attached with setTitlePle, not
		// on the entry itself.
		if (entry.getTitlePle() != null) {
			setHasTextResource(R.drawable.ic_title_arranger);
		}
	}

	/**
	 * Walks the effects in list order and skips manipulation effects and OPTIMIZATIONS. It returns
	 * the drawable named after the first used-shader effect, with '/' replaced by '_' and "_IMAGE"
	 * appended (for example "a/b" becomes "a_b_IMAGE"), looked up in EffectGUIConstants. If no
	 * effect qualifies, it returns -1.
	 */
	private int getEffectImageResource(IEffectUser ieu) {
		int resourceID = -1;

		if (ieu.getEffectListSize() > 0) {
			for (int i = 0; i < ieu.getEffectListSize(); i++) {
				if(EffectGUIHelper.isManipulation(ieu.getEffect(i).getID()) ||
						ieu.getEffect(i).getID().equals(EffectNumber.OPTIMIZATIONS)) {
					continue;
				}
				if(EffectGUIHelper.isUsedShader(ieu.getEffect(i).getID())){
					resourceID = PackageUtilities.getResourceId(EffectDescriptionStorage.getEffectName(ieu.getEffect(i).getID())
							.replace("/", "_")
							+ "_IMAGE", EffectGUIConstants.class);
					break;
				}

			}
		}

		return resourceID;
	}

	private int getTransitionImageResource(IMixEffectUser imeu, IMixListEntry.TransitionDirection dir) {
		int resourceID = -1;
		// Only the video track's transition is read; a null or non-video transition fails the
		// instanceof check and leaves -1.
		ITransition t = imeu.getMixEffect(ProjectAdapter.MajorType.Video, dir);
		if (t instanceof IVideoTransition)
			resourceID = PackageUtilities.getResourceId(MixEffectStorage.getEffectName(t.getID()).replace("/", "_")
					+ "_IMAGE", EffectGUIConstants.class);
		return resourceID;
	}

	public DecodeablePlayListEntry getDecodeablePlayListEntry() {
		return _decodeablePlayListEntry;
	}

	/**
	 * Needs setDecodeablePlayListEntry to have been called first, because it dereferences the
	 * bound entry without a check.
	 */
	public IPlaylistEntry getPlayListEntry() {
		return _decodeablePlayListEntry.getIPlayListEntry();
	}

	/**
	 * Copies the state to the inner container so its selected drawable state follows the row, and
	 * keeps the entry's flag in step once one is bound.
	 */
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		_container.setSelected(selected);
		if (_decodeablePlayListEntry != null)
			_decodeablePlayListEntry.setSelected(selected);
		if (selected) {
			if (_insertOption) {
				_buttonInsert.setVisibility(View.VISIBLE);
			}
		} else {
			if (_insertOption) {
				_buttonInsert.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Mirrors the pressed state into the container for the same drawable-state reason as
	 * setSelected.
	 */
	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		_container.setPressed(pressed);
	}

	public Button getButtonInsert() {
		return _buttonInsert;
	}

	public boolean isInsertOptionOn() {
		return _insertOption;
	}

	/**
	 * Changes the button's visibility at once, even if the row is not selected; the next
	 * setSelected call then applies the usual rule.
	 */
	public void setInsertOption(boolean _active) {
		_insertOption = _active;
		if (_active) {
			_buttonInsert.setVisibility(View.VISIBLE);
		} else {
			_buttonInsert.setVisibility(View.GONE);
		}
	}

	/**
	 * A null value removes the label from the layout, an empty string hides it but keeps its
	 * space, and any other value is shown.
	 */
	public void setProjectDuration(String duration) {
		if (duration == null) {
			_textViewProjectDuration.setVisibility(View.GONE);
		} else if (duration.isEmpty())
			_textViewProjectDuration.setVisibility(View.INVISIBLE);
		else {
			_textViewProjectDuration.setText(duration);
			_textViewProjectDuration.setVisibility(View.VISIBLE);
		}
	}

}
