/*
 * Shows a sequence of full-screen images along a timeline, cross-fading between them and playing a
 * sound for each image while the user plays. onCreateView stacks one ImageView per entry of the
 * image array in a frame, maps each image resource id to its view and its sound, and gives the
 * timeline one node per year, pairing two consecutive images that share a year. When the timeline
 * reports a node, it is paused and an ImageSetSwitcher walks that node's image ids, advancing only
 * after both the fade and the sound end, then resumes the timeline if play is still on. Tapping
 * the frame toggles play and stop, with fades on the control icons and the introduction text.
 * isToPlay, mActiveImage and mSwitcher are shared between the fragment and the switcher.
 */
package it.onit.antichevieromane.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.TypedArray;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import it.onit.antichevieromane.R;
import it.onit.app.common.timeline.TimeNode;
import it.onit.app.common.timeline.TimelineFragment;

import java.util.ArrayList;
import java.util.Hashtable;

public class StreetsGrowFlowFragment extends Fragment implements TimelineFragment.OnScrollPlayerListener{
	final static public String TAG = "it.onit.antichevieromane.StreetsGrowFlowFragment";
	
	/**
	 * Factory method to create a new instance of this fragment.
	 *
	 * @return A new instance of fragment StreetsGrowFlowFragment.
	 */
	public static StreetsGrowFlowFragment newInstance() {
		Log.v(TAG, "newInstance()");
		StreetsGrowFlowFragment fragment = new StreetsGrowFlowFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Created in onCreateView, so stop(), onStop() and the timeline callbacks rely on the view
	 * having been built first.
	 */
	private TimelineFragment timeline;
	/**
	 * Keyed by image resource id; if the same id appears twice in the array, the map keeps only
	 * the later view.
	 */
	private Hashtable<Integer, View> mImages;
	/**
	 * Maps each image resource id to the sound resource id at the same array index.
	 */
	private Hashtable<Integer, Integer> mSounds;
	/**
	 * mActiveImage is the image currently shown and starts as the first image of the array.
	 */
	private View mActiveImage, mPlayIcon, mStopIcon, mIntroductionText;
	/**
	 * Null until the first node is reached; afterwards it holds the switcher for the most recent
	 * node.
	 */
	private ImageSetSwitcher mSwitcher;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, "onCreate()");
		super.onCreate(savedInstanceState);

		// Both values are passed to Animation.setDuration, so they are milliseconds.
		mFadeLong = getResources().getInteger(R.integer.grow_flow_fade_long_duration);
		mFadeShort = getResources().getInteger(R.integer.grow_flow_fade_short_duration);
	}
	
	private int mFadeLong;
	private int mFadeShort;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the framework attaches the returned view to the container
		// itself.
		RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.fragment_streets_grow_flow, container, false);

		timeline = TimelineFragment.newInstance();
		getFragmentManager().beginTransaction().replace(R.id.fragment_streets_grow_flow_timeline, timeline).commit();

		ArrayList<TimeNode> timeNodes = new ArrayList<TimeNode>();
		int[] years = getResources().getIntArray(R.array.grow_flow_years);
		TypedArray images = getResources().obtainTypedArray(R.array.grow_flow_images);
		TypedArray sounds = getResources().obtainTypedArray(R.array.grow_flow_sounds);
		int startDate = getResources().getInteger(R.integer.grow_flow_start);
		int endDate = getResources().getInteger(R.integer.grow_flow_end);
		
		if(years.length != images.length()) {
			throw new IllegalArgumentException("Invalid grow_flow resurces, years, and images have not the same amount of items");
		}

		// Load and add the images
		FrameLayout frame = (FrameLayout) layout.findViewById(R.id.fragment_streets_grow_flow_frame);
		mImages = new Hashtable<Integer, View>(years.length);
		mSounds = new Hashtable<Integer, Integer>(years.length);

		// Views are added in array order, so later images are drawn above earlier ones in the
		// frame.
		for(int i = 0; i < years.length; i++) {
			ImageView v;
			v = new ImageView(this.getActivity());
			v.setScaleType(ImageView.ScaleType.FIT_XY);
			v.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT
					));
			v.setImageResource(images.getResourceId(i, -1));

			// Only the first image starts visible, so it is the starting point of the first
			// cross-fade.
			if (i == 0) {
				mActiveImage = v;
				v.setVisibility(View.VISIBLE);
			} else {
				v.setVisibility(View.INVISIBLE);
			}

			mImages.put(images.getResourceId(i, -1), v);	
			frame.addView(v);
			
			mSounds.put(images.getResourceId(i, -1), sounds.getResourceId(i, -1));
		}

		// Add timenodes
		for(int i = 0; i < years.length; i++) {
			// Example: years {100, 200, 200, 300} gives nodes 100:[img0], 200:[img1, img2],
			// 300:[img3]. Only pairs are grouped: {5, 5, 5} gives [img0, img1] and then [img2] on
			// its own.
			if(i + 1 != years.length && years[i + 1] == years[i]) {
				// 2 images are linked to the same year
				timeNodes.add(new TimeNode(startDate, endDate, years[i], new int[]{
						images.getResourceId(i, -1),
						images.getResourceId(i + 1, -1),
				}));
				// Skips the second image of the pair, since it is already in this node.
				i++;
			} else {
				timeNodes.add(new TimeNode(startDate, endDate, years[i], new int[]{images.getResourceId(i, -1)}));
			}
		}
		// Recycled only after the node loop, the last place that reads image or sound ids.
		images.recycle();
		sounds.recycle();
		
		timeline.setTimeNodes(timeNodes);
		
		timeline.setFullScrollTime(getResources().getInteger(R.integer.grow_flow_time));

		// Registers this fragment for the scroll and node callbacks handled below.
		timeline.setOnPageChangeListener(this);
		
		mPlayIcon = layout.findViewById(R.id.fragment_streets_grow_flow_play_icon);
		mStopIcon = layout.findViewById(R.id.fragment_streets_grow_flow_stop_icon);
		mIntroductionText = layout.findViewById(R.id.fragment_streets_grow_flow_introduction_text);
		
		// The whole image frame acts as the play/stop button.
		layout.findViewById(R.id.fragment_streets_grow_flow_frame).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playOrStop();
			}
		});

		return layout;
	}

	@Override
	public void onStop() {
		// Stops the timeline and releases any playing sound before the fragment goes out of view.
		stop();
		super.onStop();
	}
	
	/**
	 * True from a user play until a stop, a scroll stop or a scroll end; the switcher reads it to
	 * choose fade durations, whether to play sounds and whether to resume the timeline.
	 */
	private boolean isToPlay = false;
	private void stop() {
		// Clearing the flag first means onSetEnd will not restart the timeline while stopping.
		isToPlay = false; //stop
		showPlayControlIcon();
		timeline.stop();
		if(mSwitcher != null) {
			mSwitcher.stop();	
		}
	}
	
	private void play() {
		isToPlay = true;
		hidePlayControlIcon();
		// Resumes from the current timeline position rather than from its start.
		timeline.playFromCurrent();
	}
	
	private void playOrStop() {
		if (isToPlay) {
			stop();
		} else {
			play();
		}
	}

	private void showPlayControlIcon() {
		// The stop icon is hidden at once while the play icon fades back in over the short
		// duration.
		Animation animationIn = AnimationUtils.loadAnimation(this.getActivity(), android.R.anim.fade_in);
		animationIn.setDuration(mFadeShort);
		mStopIcon.clearAnimation();
		mPlayIcon.clearAnimation();
		mStopIcon.setVisibility(View.INVISIBLE);
		mPlayIcon.startAnimation(animationIn);
		mPlayIcon.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The stop icon fades in as the play icon fades out; when the fade-in ends, the play icon is
	 * hidden, the stop icon fades out over the long duration and the introduction text fades away,
	 * so the stop icon shows only briefly.
	 */
	private void hidePlayControlIcon() {
		Animation animationOut = AnimationUtils.loadAnimation(this.getActivity(), android.R.anim.fade_out);
		Animation animationIn = AnimationUtils.loadAnimation(this.getActivity(), android.R.anim.fade_in); 

		animationIn.setDuration(mFadeShort);
		animationIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				mPlayIcon.setVisibility(View.INVISIBLE);

				// Start the stop control icon hiding just when the play 
				// control icon hide animation is over
				hideStopControlIcon();
				
				// Start the intro hide
				hideIntroductionTextIfNeeded();
			}
		});
		
		animationOut.setDuration(mFadeShort);
		mStopIcon.clearAnimation();
		mPlayIcon.clearAnimation();
		mStopIcon.startAnimation(animationIn);
		mPlayIcon.startAnimation(animationOut);
		// Both stay visible so the fades are drawn; the play icon is made invisible only in
		// onAnimationEnd.
		mStopIcon.setVisibility(View.VISIBLE);
		mPlayIcon.setVisibility(View.VISIBLE);
	}
	
	private void hideIntroductionTextIfNeeded() {
		// After the first fade the text is GONE, so later plays skip this.
		if(mIntroductionText.getVisibility() == View.VISIBLE) {
			Animation animationOut = AnimationUtils.loadAnimation(this.getActivity(), android.R.anim.fade_out);
			animationOut.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) { }
				
				@Override
				public void onAnimationRepeat(Animation animation) { }
				
				@Override
				public void onAnimationEnd(Animation animation) {
					mIntroductionText.setVisibility(View.GONE);
				}
			});
			animationOut.setDuration(mFadeLong);	
			
			mIntroductionText.clearAnimation();
			mIntroductionText.startAnimation(animationOut);
		}
	}
	
	private void hideStopControlIcon() {
		Animation animationOut;
		animationOut = AnimationUtils.loadAnimation(this.getActivity(), android.R.anim.fade_out);
		animationOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				mStopIcon.setVisibility(View.INVISIBLE);
			}
		});

		animationOut.setDuration(mFadeLong);	
		mStopIcon.clearAnimation();
		mStopIcon.startAnimation(animationOut);
		// Kept visible during the fade; it becomes invisible in the listener when the fade ends.
		mStopIcon.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}

	/* The following methods are called from the Timeline
	 */
	@Override
	public void onScrollStart() {
	}

	@Override
	public void onScrollStop() {
		// With the flag cleared, a running set will not resume the timeline, and the next set
		// jumps to its last image without sound.
		isToPlay = false;
	}

	@Override
	public void onScrollEnd() {
		isToPlay = false;
	}

	@Override
	public void onTimeNodeReached(TimeNode node) {
		// The timeline stays paused while this node's images and sounds play; onSetEnd restarts
		// it.
		timeline.stop();

		// The nodes built in onCreateView carry an int[] of image resource ids.
		switchImageSet((int[])node.getEventReturn()); 
	}

	private void switchImageSet(int[] images) {
		// Stopping the old switcher completes its pending image swap and releases its player
		// before the new set starts.
		if (mSwitcher != null) {
			mSwitcher.stop();	
		}
		
		mSwitcher = new ImageSetSwitcher(images);
		mSwitcher.start();
	}
	
	private void onSetEnd() {
		if (isToPlay) {
			timeline.play();
		}
	}
	
	/**
	 * Steps through the image ids of one node, one image per step, and uses only the fade-in's
	 * listener to detect the end of each cross-fade.
	 */
	private class ImageSetSwitcher implements Animation.AnimationListener, MediaPlayer.OnCompletionListener{
		private View nextImage;
		private final Animation animationOut, animationIn;
		private int index;
		private int[] set;
		/**
		 * A step advances only once both flags are true.
		 */
		private boolean isAnimFinished, isSoundFinished;

		ImageSetSwitcher(int[] set) {
			this.set = set;

			animationOut = AnimationUtils.loadAnimation(StreetsGrowFlowFragment.this.getActivity(), android.R.anim.fade_out);
			animationIn = AnimationUtils.loadAnimation(StreetsGrowFlowFragment.this.getActivity(), android.R.anim.fade_in); 
			animationIn.setAnimationListener(this);

			// -1 marks the switcher as not running; onAnimationEnd ignores callbacks while it
			// holds.
			index = -1;
		}

		private void setAnimationDurationShort() {
			animationIn.setDuration(mFadeShort);
			animationOut.setDuration(mFadeShort);
		}
		
		private void setAnimationDurationLong() {
			animationIn.setDuration(mFadeLong);
			animationOut.setDuration(mFadeLong);
		}
		
		/**
		 * Example with a two-image set: when playing, both images are shown in turn with their
		 * sounds; when scrolling, index becomes 1 and only the second image fades in, quickly and
		 * silently.
		 */
		public void start() {
			// Set the animation duration
			if (!isToPlay) {
				// If the activity is not in play but is scrolling, skip the 
				// images set to the last one without playing the audio tracks.
				// Set the little duration to make the animation as quick as
				// possible.
				index = set.length - 1;
				setAnimationDurationShort();
			} else {
				index = 0;
				setAnimationDurationLong();	
			}
			continueSet();
		}
		
		public void stop() {
			// If a fade is still in progress, it is cut short by making the incoming image the
			// active one at once.
			if(!nextImage.equals(mActiveImage)) {
				nextImage.clearAnimation();
				mActiveImage.clearAnimation();
				mActiveImage.setVisibility(View.INVISIBLE);

				mActiveImage = nextImage;
			}
			if( activePlayer != null) {
				activePlayer.stop();
				activePlayer.release();
				activePlayer = null;
			}
			isSoundFinished = true;
			isAnimFinished = true;
			index = -1; // make sure of this make the animation action ignored
		}
		
		private void continueSet() {
			// An index past the end, or -1, finishes the set.
			if(index < set.length && index >= 0) {
				nextImage = mImages.get(set[index]);

				// If the image is already visible, do not reanimate it
				if(!nextImage.equals(mActiveImage)) {
					nextImage.setVisibility(View.VISIBLE);
					isAnimFinished = false;
					
					// Start the playback
					changePlayer(mSounds.get(set[index]));
					
					// Both fades start together; the end of the fade-in triggers the next step.
					mActiveImage.startAnimation(animationOut);
					nextImage.startAnimation(animationIn);

				} else {
					// No fade is needed, so this step waits only on the sound's completion.
					isAnimFinished = true;
					
					// Start the playback
					changePlayer(mSounds.get(set[index]));
				}
			} else {
				onSetEnd();
			}
		}
		
		/**
		 * At most one player exists at a time; it is released on each step change and on stop.
		 */
		private MediaPlayer activePlayer;
		/**
		 * The old player is stopped and released, and a new one created only while playing; if
		 * create() gives null, the sound counts as finished so the set can still advance.
		 */
		private void changePlayer(int soundId) {
			if (activePlayer != null){
				// First of remove the OnCompletionListener as, while stopping 
				// the playback, if we change the player with create(), the 
				// completion listener is maybe called.
				activePlayer.setOnCompletionListener(null);
				activePlayer.stop();
				activePlayer.release();
				activePlayer = null;
			}
			
			if (isToPlay) {
				activePlayer = MediaPlayer.create(StreetsGrowFlowFragment.this.getActivity(), soundId);
				
				if(activePlayer != null) {
					isSoundFinished = false;
					activePlayer.setOnCompletionListener(this);
					activePlayer.start();
				} else {
					isSoundFinished = true;
				}
			} else {
				isSoundFinished = true;
			}
		}
		
		private void doNextIfReady() {
			// Only when both animation and sound are over, continue
			if(isAnimFinished && isSoundFinished) {
				next();
			}
		}

		private void next() {
			// Example with a two-image set while playing: index 0 shows img0 with its sound, index
			// 1 shows img1, and index 2 reaches onSetEnd, which resumes the timeline.
			index++;
			continueSet();
		}

		@Override
		public void onAnimationStart(Animation animation) { }

		@Override
		public void onAnimationEnd(Animation animation) {
			// Repeated calls of onAnimationEnd can be issued when stop() is 
			// called. This can lead to a miss set switch.
			if(index != -1) {
				nextImage.clearAnimation();
				mActiveImage.clearAnimation();
				// The outgoing image is hidden after its fade so that only the active image stays
				// visible.
				mActiveImage.setVisibility(View.INVISIBLE);

				mActiveImage = nextImage;
				isAnimFinished = true;

				doNextIfReady();
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) { }
		
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Marks the sound done and advances if the fade has also ended.
			isSoundFinished = true;

			doNextIfReady();
		}
	}
}
