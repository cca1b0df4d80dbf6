/*
 * Shows each item from an EventDetailExpandableDataProvider as an expandable list group. The
 * header row carries the event name, date slot with duration and a favourite marker. One child row
 * carries audio, video, HD video, PDF and high-resolution PDF controls. getChildView reads each
 * media detail's download status, play status and percentage to choose which progress, pause,
 * stop, download or delete controls show, and writes action names into button tags. The two view
 * holders turn clicks into a media type plus an action string, often read back from those tags,
 * and pass them with the group's model and position to the EventDetailListener; delete actions
 * first go through a confirmation dialog.
 */
package com.talralix.webcast.expand;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.volley.toolbox.ImageLoader;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.talralix.webcast.EventDetail.EventDetailExpandableDataProvider;
import com.talralix.webcast.R;
import com.talralix.webcast.model.wbcst_satsang_list;
import com.talralix.webcast.model.wbcst_satsang_media_details;
import com.talralix.webcast.utils.ManagerTypeface;
import com.talralix.webcast.utils.Utils;

/**
 * Groups map one-to-one to provider items, and each group has at most one child bound to the same
 * item, so header and child always describe one model.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

	/**
	 * Regular text face applied by ListHeaderViewHolder to the title and duration labels.
	 */
	private static Typeface TypeFacemFUbantu_R;
	/**
	 * Icon font loaded from the fontawesome asset and applied to the favorite label, whose colour
	 * getGroupView switches on the favorite flag.
	 */
	private static Typeface mFontAwesome;

	/**
	 * Single source for groups and children; getGroupCount, getChildrenCount, getGroup and
	 * getChild all read it.
	 */
	private EventDetailExpandableDataProvider mProvider;

	private ImageLoader mImageLoader;

	/**
	 * Used for inflation, string and colour lookup and as the parent of the confirmation dialogs.
	 */
	private Activity mContext;
	/**
	 * Receives every click and menu URL; both holders call it with no null check, so it must be
	 * set.
	 */
	EventDetailListener mRecycleListListener;

	/**
	 * Requires a non-null provider; the typeface parameter is not read, the fonts come from assets
	 * and resources instead.
	 */
	public ExpandableListAdapter(EventDetailExpandableDataProvider dataProvider, final Activity context,
			Typeface typeface, EventDetailListener listener) {
		// Rejected here because every adapter method reads the provider without checking it.
		if (dataProvider == null) {
			throw new IllegalArgumentException("dataProvider must not be null");
		}
		this.mProvider = dataProvider;
		// The typefaces are static fields, so every adapter instance uses whatever the latest
		// constructor stored; the listener is the adapter's own.
		mFontAwesome = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
		mContext = context;
		mRecycleListListener = listener;

		// ManagerTypeface resolves the face named by the typeface_ubuntu_regular string resource.
		TypeFacemFUbantu_R = ManagerTypeface.getTypeface(context, R.string.typeface_ubuntu_regular);

	}

	/**
	 * Looks up the child row's controls and turns button clicks into listener calls for the group
	 * at mPosition.
	 */
	public final class ListItemViewHolder implements View.OnClickListener {
		/**
		 * Group position reported to the listener; a new holder is built on each bind, so it
		 * matches the item now shown.
		 */
		int mPosition;
		LinearLayout llroot, llaudio, llvideo, llhdvideo, llpdf, llhipdf;

		/**
		 * Per media kind, four containers: the download area, the progress area, the pause area
		 * and the stop area, which getChildView toggles from download status.
		 */
		LinearLayout llaudio_download, llaudio_prog, llaudio_pause, llaudio_stop;
		LinearLayout llvideo_download, llvideo_prog, llvideo_pause, llvideo_stop;
		LinearLayout llhdvideo_download, llhdvideo_prog, llhdvideo_pause, llhdvideo_stop;
		LinearLayout llpdf_download, llpdf_prog, llpdf_pause, llpdf_stop;
		LinearLayout llhipdf_download, llhipdf_prog, llhipdf_pause, llhipdf_stop;

		/**
		 * Shown only when the item's separator flag is 1, on both header and child.
		 */
		LinearLayout llSessionSeparator;

		Button btnAudioPlay, btnAudioDownload, btnVideoPlay, btnVideoDownload, btnHDVideoPlay, btnHDVideoDownload;
		Button btnAudioPause, btnAudioStop, btnVideoPause, btnVideoStop, btnHDVideoPause, btnHDVideoStop;
		Button btnPdfRead, btnPdfDownload, btnPdfPause, btnPdfStop;
		Button btnHIPdfRead, btnHIPdfDownload, btnHIPdfStop, btnHIPdfPause;

		/**
		 * Each kind has a foreground bar for the percentage and a background bar (B suffix) that
		 * getChildView sets to 100 in most non-zero statuses.
		 */
		CircularProgressView progressBarA, progressBarV, progressBarVHD, progressBarP, progressBarHIP, progressBarAB,
				progressBarVB, progressBarVHDB, progressBarPB, progressBarHIPB;

		/**
		 * Percentage labels and bracketed file-size labels, one of each per media kind.
		 */
		TextView mAudioProgTextView, mVideoProgTextView, mHDVideoProgTextView, mPdfProgTextView, mHIPdfProgTextView;
		TextView tvAudioFileSize, tvVideoSDFileSize, tvVideoHDFileSize, tvPdfFileSize, tvHIPdfFileSize;

		/**
		 * Finds every control in the list_item view and registers this holder on each button.
		 */
		public ListItemViewHolder(View view, int position) {

			mPosition = position;

			llroot = view.findViewById(R.id.ll_root);

			// media layouts

			llaudio = view.findViewById(R.id.ll_audio);
			llvideo = view.findViewById(R.id.ll_video);
			llhdvideo = view.findViewById(R.id.ll_hd_video);
			llpdf = view.findViewById(R.id.ll_pdf);
			llhipdf = view.findViewById(R.id.ll_hi_pdf);

			// progress layouts
			llaudio_download = view.findViewById(R.id.ll_audio_download);
			llaudio_prog = view.findViewById(R.id.ll_prog_audio);
			llaudio_pause = view.findViewById(R.id.ll_audio_pause);
			llaudio_stop = view.findViewById(R.id.ll_audio_stop);

			llvideo_download = view.findViewById(R.id.ll_video_download);
			llvideo_prog = view.findViewById(R.id.ll_prog_video);
			llvideo_pause = view.findViewById(R.id.ll_video_pause);
			llvideo_stop = view.findViewById(R.id.ll_video_stop);

			llhdvideo_download = view.findViewById(R.id.ll_hd_video_download);
			llhdvideo_prog = view.findViewById(R.id.ll_prog_hd_video);
			llhdvideo_pause = view.findViewById(R.id.ll_hd_video_pause);
			llhdvideo_stop = view.findViewById(R.id.ll_hd_video_stop);

			llpdf_download = view.findViewById(R.id.ll_pdf_download);
			llpdf_prog = view.findViewById(R.id.ll_prog_pdf);
			llpdf_pause = view.findViewById(R.id.ll_pdf_pause);
			llpdf_stop = view.findViewById(R.id.ll_pdf_stop);

			llhipdf_download = view.findViewById(R.id.ll_hi_pdf_download);
			llhipdf_prog = view.findViewById(R.id.ll_prog_hi_pdf);
			llhipdf_pause = view.findViewById(R.id.ll_hi_pdf_pause);
			llhipdf_stop = view.findViewById(R.id.ll_hi_pdf_stop);

			// Session separator layout
			llSessionSeparator = view.findViewById(R.id.session_separator);

			// actual buttons
			btnAudioPlay = view.findViewById(R.id.btn_audio_play);
			btnAudioDownload = view.findViewById(R.id.btn_audio_download);
			btnVideoPlay = view.findViewById(R.id.btn_video_play);
			btnVideoDownload = view.findViewById(R.id.btn_video_download);
			btnHDVideoPlay = view.findViewById(R.id.btn_hd_video_play);
			btnHDVideoDownload = view.findViewById(R.id.btn_hd_video_download);

			// all progress buttons
			btnAudioPause = view.findViewById(R.id.btn_audio_pause);
			btnAudioStop = view.findViewById(R.id.btn_audio_stop);

			btnVideoPause = view.findViewById(R.id.btn_video_pause);
			btnVideoStop = view.findViewById(R.id.btn_video_stop);

			btnHDVideoPause = view.findViewById(R.id.btn_hd_video_pause);
			btnHDVideoStop = view.findViewById(R.id.btn_hd_video_stop);

			btnPdfRead = view.findViewById(R.id.btn_pdf_read);
			btnPdfDownload = view.findViewById(R.id.btn_pdf_download);
			btnPdfPause = view.findViewById(R.id.btn_pdf_pause);
			btnPdfStop = view.findViewById(R.id.btn_pdf_stop);

			btnHIPdfRead = view.findViewById(R.id.btn_hi_pdf_read);
			btnHIPdfDownload = view.findViewById(R.id.btn_hi_pdf_download);
			btnHIPdfStop = view.findViewById(R.id.btn_hi_pdf_stop);
			btnHIPdfPause = view.findViewById(R.id.btn_hi_pdf_pause);

			// setOnClickListener replaces any listener a recycled view held, so clicks reach the
			// holder built for the current group.
			btnAudioPlay.setOnClickListener(this);
			btnAudioDownload.setOnClickListener(this);

			btnVideoPlay.setOnClickListener(this);
			btnVideoDownload.setOnClickListener(this);

			btnHDVideoPlay.setOnClickListener(this);
			btnHDVideoDownload.setOnClickListener(this);

			btnAudioPause.setOnClickListener(this);
			btnAudioStop.setOnClickListener(this);

			btnVideoPause.setOnClickListener(this);
			btnVideoStop.setOnClickListener(this);

			btnHDVideoPause.setOnClickListener(this);
			btnHDVideoStop.setOnClickListener(this);

			btnPdfRead.setOnClickListener(this);
			btnPdfDownload.setOnClickListener(this);
			btnPdfStop.setOnClickListener(this);
			btnPdfPause.setOnClickListener(this);

			btnHIPdfRead.setOnClickListener(this);
			btnHIPdfDownload.setOnClickListener(this);
			btnHIPdfStop.setOnClickListener(this);
			btnHIPdfPause.setOnClickListener(this);

			// These lookups start from the media row, not the whole item, so each progress view
			// and label must sit inside its matching row.
			progressBarA = llaudio.findViewById(R.id.prog_audio);
			progressBarV = llvideo.findViewById(R.id.prog_video);
			progressBarVHD = llhdvideo.findViewById(R.id.prog_hd_video);
			progressBarP = llpdf.findViewById(R.id.prog_pdf);
			progressBarHIP = llhipdf.findViewById(R.id.prog_hi_pdf);

			progressBarAB = llaudio.findViewById(R.id.prog_audio_bg);
			progressBarVB = llvideo.findViewById(R.id.prog_video_bg);
			progressBarVHDB = llhdvideo.findViewById(R.id.prog_hd_video_bg);
			progressBarPB = llpdf.findViewById(R.id.prog_pdf_bg);
			progressBarHIPB = llhipdf.findViewById(R.id.prog_hi_pdf_bg);

			mAudioProgTextView = llaudio.findViewById(R.id.tv_audio_percentage_phn);
			mVideoProgTextView = llvideo.findViewById(R.id.tv_video_percentage_phn);
			mHDVideoProgTextView = llhdvideo.findViewById(R.id.tv_hd_video_percentage_phn);
			mPdfProgTextView = llpdf.findViewById(R.id.tv_pdf_percentage_phn);
			mHIPdfProgTextView = llhipdf.findViewById(R.id.tv_hi_pdf_percentage_phn);

			tvAudioFileSize = llaudio.findViewById(R.id.tv_audio_filesize);
			tvVideoSDFileSize = llvideo.findViewById(R.id.tv_sd_filesize);
			tvVideoHDFileSize = llhdvideo.findViewById(R.id.tv_hd_filesize);
			tvPdfFileSize = llpdf.findViewById(R.id.tv_pdf_filesize);
			tvHIPdfFileSize = llhipdf.findViewById(R.id.tv_hi_pdf_filesize);
		}

		@Override
		public void onClick(View v) {

			// Defaults are 'video' and 'play'; the video and HD play buttons keep the 'play'
			// action since they never read a tag.
			int id = v.getId();
			String mediatype = "video";
			String viewtype = "play";

			switch (id) {

			case R.id.btn_audio_play: {
				// The tag is 'pause' or 'play', set by getChildView from the play status, and is
				// forwarded as the action.
				viewtype = (String) v.getTag();
				mediatype = "audio";
			}
				break;

			case R.id.btn_audio_download: {
				// Tag is 'download' or 'delete'; a delete must be confirmed, so it returns here
				// and the dialog's OK button calls the listener instead.
				viewtype = (String) v.getTag();
				mediatype = "audio";
				if (viewtype.equals("delete")) {
					showConfirm(mContext, mContext.getString(R.string.app_name), "Are you sure you want to delete this audio?",
							mediatype, viewtype);
					return;
				}
			}
				break;

			case R.id.btn_video_play: {
				mediatype = "video";
			}
				break;

			case R.id.btn_video_download: {
				mediatype = "video";
				// Same tag rule as the audio download button, with the delete going through the
				// dialog first.
				viewtype = (String) v.getTag();
				if (viewtype.equals("delete")) {
					showConfirm(mContext, mContext.getString(R.string.app_name), "Are you sure you want to delete this video?",
							mediatype, viewtype);
					return;
				}
			}
				break;

			case R.id.btn_hd_video_play: {
				mediatype = "hdvideo";
			}
				break;

			case R.id.btn_favorite: {
				viewtype = "favorite";
				mediatype = "audio";
			}
				break;

			case R.id.btn_hd_video_download: {
				mediatype = "hdvideo";
				viewtype = (String) v.getTag();
				if (viewtype.equals("delete")) {
					showConfirm(mContext, mContext.getString(R.string.app_name), "Are you sure you want to delete this video?",
							mediatype, viewtype);
					return;
				}
			}
				break;

			case R.id.btn_pdf_download: {
				mediatype = "pdf";
				viewtype = (String) v.getTag();
				if (viewtype.equals("delete")) {
					showConfirm(mContext, mContext.getString(R.string.app_name), "Are you sure you want to delete this pdf?",
							mediatype, viewtype);
					return;
				}
			}
				break;

			case R.id.btn_pdf_read: {
				mediatype = "pdf";
				viewtype = "read";
			}
				break;

			case R.id.btn_audio_pause: {
				// Tag is 'pause_download' only for audio status 1, otherwise 'download', and is
				// forwarded unchanged as the action.
				viewtype = (String) v.getTag();
				mediatype = "audio";
			}
				break;

			case R.id.btn_audio_stop: {
				// The row's label and bar are zeroed at once, before the listener handles
				// 'stop_download'.
				mAudioProgTextView.setText("0%");
				progressBarA.setProgress(0);
				viewtype = "stop_download";
				mediatype = "audio";
			}
				break;

			case R.id.btn_video_pause: {
				viewtype = (String) v.getTag();
				mediatype = "video";
			}
				break;

			case R.id.btn_video_stop: {
				mVideoProgTextView.setText("0%");
				progressBarV.setProgress(0);
				viewtype = "stop_download";
				mediatype = "video";
			}
				break;

			case R.id.btn_hd_video_pause: {
				viewtype = (String) v.getTag();
				mediatype = "hdvideo";
			}
				break;

			case R.id.btn_hd_video_stop: {
				mHDVideoProgTextView.setText("0%");
				progressBarVHD.setProgress(0);
				viewtype = "stop_download";
				mediatype = "hdvideo";
			}
				break;

			case R.id.btn_pdf_pause: {
				viewtype = (String) v.getTag();
				mediatype = "pdf";
			}
				break;

			case R.id.btn_pdf_stop: {
				// Unlike the audio and video stop buttons, the PDF stop leaves the progress
				// display as it is.
				viewtype = "stop_download";
				mediatype = "pdf";
			}
				break;

			case R.id.btn_hi_pdf_download: {
				mediatype = "hirespdf";
				viewtype = (String) v.getTag();
				if (viewtype.equals("delete")) {
					showConfirm(mContext, mContext.getString(R.string.app_name), "Are you sure you want to delete this pdf?",
							mediatype, viewtype);
					return;
				}
			}
				break;

			// Read actions are fixed strings, not taken from a tag.
			case R.id.btn_hi_pdf_read: {
				mediatype = "hirespdf";
				viewtype = "read";
			}
				break;

			case R.id.btn_hi_pdf_pause: {
				viewtype = (String) v.getTag();
				mediatype = "hirespdf";
			}
				break;

			case R.id.btn_hi_pdf_stop: {
				viewtype = "stop_download";
				mediatype = "hirespdf";
			}
				break;

			// Any other id reports audio with the default 'play'.
			default: {
				mediatype = "audio";
			}
				break;
			}

			// getGroup returns the same provider item getChild bound, so the listener gets the
			// model this row shows.
			mRecycleListListener.viewClicked(mediatype, viewtype, (wbcst_satsang_list) getGroup(mPosition), mPosition);
		}

		/**
		 * Shows a cancelable OK/Cancel dialog; only OK forwards the captured media type and
		 * action, so Cancel or a dismissal drops the delete.
		 */
		public void showConfirm(Context mContext, String title, String message, final String mediatype,
				final String viewtype) {

			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setCancelable(true);

			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Uses this holder's mPosition, so the confirmed delete targets the group the
					// row was bound to.
					mRecycleListListener.viewClicked(mediatype, viewtype, (wbcst_satsang_list) getGroup(mPosition),
							mPosition);
					dialog.cancel();
				}
			});

			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});

			AlertDialog alert = builder.create();
			alert.show();
		}

	}

	/**
	 * Ignores childPosition: the single child of a group shows the same item as its header.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mProvider.getItemAt(groupPosition);
	}

	/**
	 * Ids are positions; with one child per group this is 0.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Binds a child row: resets visibility, applies each media detail's status, then lets the
	 * item's offering flags hide rows and buttons.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {

		final wbcst_satsang_list mainModel = (wbcst_satsang_list) getChild(groupPosition, childPosition);

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Reuses convertView when given, so every control below must be set again on each bind to
		// clear state from a previous item.
		View view = convertView;

		if (view == null) {
			view = inflater.inflate(R.layout.list_item, null);
		}

		// A fresh holder is made on each bind instead of being cached in the view tag, which
		// redoes every lookup but keeps mPosition current.
		final ListItemViewHolder holder = new ListItemViewHolder(view, groupPosition);

		// Every row starts visible here; the flag checks after the loop hide rows the item does
		// not offer.
		holder.llaudio.setVisibility(View.VISIBLE);
		holder.llaudio_pause.setTag("download");

		holder.llvideo.setVisibility(View.VISIBLE);
		holder.llvideo_pause.setTag("download");

		holder.llhdvideo.setVisibility(View.VISIBLE);
		holder.llhdvideo_pause.setTag("download");

		holder.llpdf.setVisibility(View.VISIBLE);
		holder.llpdf_pause.setTag("download");

		holder.llhipdf.setVisibility(View.VISIBLE);
		holder.llhipdf_pause.setTag("download");

		if (Utils.isNotEmpty(mainModel.getSeparatorFlag()) && mainModel.getSeparatorFlag() == 1) {
			holder.llSessionSeparator.setVisibility(View.VISIBLE);
		} else {
			holder.llSessionSeparator.setVisibility(View.GONE);
		}

		// Each media detail fills the row for its media type; a type string other than the five
		// handled ones is skipped.
		for (int j = 0; j < mainModel.getMediaDetails().size(); j++) {

			wbcst_satsang_media_details mMediaItem = mainModel.getMediaDetails().get(j);
			int downloadStatus = mMediaItem.getDownload_status();

			if (mMediaItem.getMedia_type().equals("audio")) {

				// Each progress view gets its prefix plus the media id, e.g. media id 42 gives
				// 'P42', 'PB42', 'T42' and 'L42', so views of one media item can be told apart by
				// tag.
				holder.progressBarA.setTag("P" + mMediaItem.getMedia_id());
				holder.progressBarAB.setTag("PB" + mMediaItem.getMedia_id());
				holder.mAudioProgTextView.setTag("T" + mMediaItem.getMedia_id());
				holder.llaudio_prog.setTag("L" + mMediaItem.getMedia_id());

				// A size value S is shown as '(S)'; a null size leaves the label empty.
				holder.tvAudioFileSize.setText(mMediaItem.getFile_size() != null ? "(" + mMediaItem.getFile_size() + ")" : "");

				// Play status 5 shows the pause icon with tag 'pause'; any other value, or an
				// empty status, shows play.
				if (Utils.isNotEmpty(mMediaItem.getPlay_status())) {
					holder.btnAudioPlay.setBackgroundResource(mMediaItem.getPlay_status() == 5 ? R.drawable.pause : R.drawable.play);
					holder.btnAudioPlay.setTag(mMediaItem.getPlay_status() == 5 ? "pause" : "play");
				} else {
					holder.btnAudioPlay.setBackgroundResource(R.drawable.play);
					holder.btnAudioPlay.setTag("play");
				}

				// Status 0, or one that fails Utils.isNotEmpty, takes the reset branch below.
				if (Utils.isNotEmpty(downloadStatus) && downloadStatus != 0) {

					// Example: status 11 at 40 percent shows the progress area, label '40%', bar
					// 40 and background 100, shows pause and stop, and hides the download button.
					holder.llaudio_prog.setVisibility(downloadStatus == 1 || downloadStatus == 11 ? View.VISIBLE : View.INVISIBLE);

					// Statuses other than 1 and 2 show the stored percentage, null counting as 0,
					// on a full background bar; status 2 zeroes label and bar, and status 1 only
					// fills the background.
					if (downloadStatus != 1 && downloadStatus != 2) {
						holder.mAudioProgTextView
								.setText(""
										+ (mMediaItem.getPercentage_completed() != null ? mMediaItem.getPercentage_completed() : 0)
										+ "%");
						holder.progressBarA
								.setProgress(mMediaItem.getPercentage_completed() != null ? mMediaItem.getPercentage_completed() : 0);
						holder.progressBarAB.setProgress(100);
					} else {
						if (downloadStatus == 2) {
							holder.mAudioProgTextView.setText("0%");
							holder.progressBarA.setProgress(0);
						} else
							holder.progressBarAB.setProgress(100);
					}

					// Pause and stop appear only with status 1 or 11, which is also when the
					// download button and its container are hidden.
					holder.llaudio_pause.setVisibility(downloadStatus == 1 || downloadStatus == 11 ? View.VISIBLE : View.GONE);
					holder.llaudio_stop.setVisibility(downloadStatus == 1 || downloadStatus == 11 ? View.VISIBLE : View.GONE);

					// Status 2 turns the download button into a delete button; onClick reads this
					// tag to decide on the confirmation dialog.
					holder.btnAudioDownload.setBackgroundResource(downloadStatus == 2 ? R.drawable.delete : R.drawable.download);
					holder.btnAudioDownload.setTag(downloadStatus == 2 ? "delete" : "download");
					holder.btnAudioDownload.setVisibility(downloadStatus == 1 || downloadStatus == 11 ? View.GONE : View.VISIBLE);
					holder.llaudio_download.setVisibility(downloadStatus == 1 || downloadStatus == 11 ? View.GONE : View.VISIBLE);
					// Only status 1 gives the pause button the 'pause_download' action; with 11 it
					// shows the download icon and sends 'download'.
					if (downloadStatus == 1) {
						holder.btnAudioPause.setTag("pause_download");
						holder.btnAudioPause.setBackgroundResource(R.drawable.pause);
					} else {
						holder.btnAudioPause.setTag("download");
						holder.btnAudioPause.setBackgroundResource(R.drawable.download);
					}

				} else {

					// Returns the row to its idle look: progress, pause and stop hidden, both bars
					// at zero, and the download button tagged 'download'.
					holder.llaudio_prog.setVisibility(View.INVISIBLE);
					holder.llaudio_pause.setVisibility(View.GONE);
					holder.llaudio_stop.setVisibility(View.GONE);
					holder.progressBarA.setProgress(0);
					holder.progressBarAB.setProgress(0);

					holder.btnAudioDownload.setBackgroundResource(R.drawable.download);
					holder.btnAudioDownload.setTag("download");
					holder.btnAudioDownload.setVisibility(View.VISIBLE);
					holder.llaudio_download.setVisibility(View.VISIBLE);
				}
			} else if (mMediaItem.getMedia_type().equals("video")) {

				holder.progressBarV.setTag("P" + mMediaItem.getMedia_id());
				holder.mVideoProgTextView.setTag("T" + mMediaItem.getMedia_id());
				holder.llvideo_prog.setTag("L" + mMediaItem.getMedia_id());
				holder.progressBarVB.setTag("PB" + mMediaItem.getMedia_id());

				holder.tvVideoSDFileSize.setText(mMediaItem.getFile_size() != null ? "(" + mMediaItem.getFile_size() + ")" : "");

				if (Utils.isNotEmpty(downloadStatus) && downloadStatus != 0) {

					holder.llvideo_prog.setVisibility(downloadStatus == 3 || downloadStatus == 12 ? View.VISIBLE : View.INVISIBLE);

					// Example: status 12 with a null percentage shows '0%', bar 0 and background
					// 100, and the pause button carries the download icon.
					if (downloadStatus != 4 && downloadStatus != 3) {
						holder.mVideoProgTextView
								.setText(""
										+ (mMediaItem.getPercentage_completed() != null ? mMediaItem.getPercentage_completed() : 0)
										+ "%");
						holder.progressBarV
								.setProgress(mMediaItem.getPercentage_completed() != null ? mMediaItem.getPercentage_completed() : 0);
						holder.progressBarVB.setProgress(100);
					} else {
						if (downloadStatus == 4) {
							holder.mVideoProgTextView.setText("0%");
							holder.progressBarV.setProgress(0);
						} else
							holder.progressBarVB.setProgress(100);
					}

					holder.llvideo_pause.setVisibility(downloadStatus == 3 || downloadStatus == 12 ? View.VISIBLE : View.GONE);
					holder.llvideo_stop.setVisibility(downloadStatus == 3 || downloadStatus == 12 ? View.VISIBLE : View.GONE);

					holder.btnVideoDownload.setBackgroundResource(downloadStatus == 4 ? R.drawable.delete : R.drawable.download);
					holder.btnVideoDownload.setTag(downloadStatus == 4 ? "delete" : "download");
					holder.btnVideoDownload.setVisibility(downloadStatus == 3 || downloadStatus == 12 ? View.GONE : View.VISIBLE);
					holder.llvideo_download.setVisibility(downloadStatus == 3 || downloadStatus == 12 ? View.GONE : View.VISIBLE);
					if (downloadStatus == 3) {
						holder.btnVideoPause.setTag("pause_download");
						holder.btnVideoPause.setBackgroundResource(R.drawable.pause);
					} else {
						holder.btnVideoPause.setTag("download");
						holder.btnVideoPause.setBackgroundResource(R.drawable.download);
					}

				} else {

					// Idle video row: progress, pause and stop hidden and the download button
					// restored.
					holder.llvideo_prog.setVisibility(View.INVISIBLE);
					holder.llvideo_pause.setVisibility(View.GONE);
					holder.progressBarV.setProgress(0);
					holder.llvideo_stop.setVisibility(View.GONE);

					holder.btnVideoDownload.setBackgroundResource(R.drawable.download);
					holder.btnVideoDownload.setTag("download");
					holder.btnVideoDownload.setVisibility(View.VISIBLE);
					holder.llvideo_download.setVisibility(View.VISIBLE);
				}

			} else if (mMediaItem.getMedia_type().equals("hdvideo")) {

				holder.progressBarVHD.setTag("P" + mMediaItem.getMedia_id());
				holder.progressBarVHDB.setTag("PB" + mMediaItem.getMedia_id());
				holder.mHDVideoProgTextView.setTag("T" + mMediaItem.getMedia_id());
				holder.llhdvideo_prog.setTag("L" + mMediaItem.getMedia_id());

				holder.tvVideoHDFileSize.setText(mMediaItem.getFile_size() != null ? "(" + mMediaItem.getFile_size() + ")" : "");

				if (Utils.isNotEmpty(downloadStatus) && downloadStatus != 0) {

					holder.llhdvideo_prog.setVisibility(downloadStatus == 3 || downloadStatus == 12 ? View.VISIBLE : View.INVISIBLE);

					if (downloadStatus != 4 && downloadStatus != 3) {
						holder.mHDVideoProgTextView
								.setText(""
										+ (mMediaItem.getPercentage_completed() != null ? mMediaItem.getPercentage_completed() : 0)
										+ "%");
						holder.progressBarVHD
								.setProgress(mMediaItem.getPercentage_completed() != null ? mMediaItem.getPercentage_completed() : 0);
						holder.progressBarVHDB.setProgress(100);
					} else {
						if (downloadStatus == 4) {
							holder.mHDVideoProgTextView.setText("0%");
							holder.progressBarVHD.setProgress(0);
						} else
							holder.progressBarVHDB.setProgress(100);
					}

					holder.llhdvideo_pause.setVisibility(downloadStatus == 3 || downloadStatus == 12 ? View.VISIBLE : View.GONE);
					holder.llhdvideo_stop.setVisibility(downloadStatus == 3 || downloadStatus == 12 ? View.VISIBLE : View.GONE);

					holder.btnHDVideoDownload.setBackgroundResource(downloadStatus == 4 ? R.drawable.delete : R.drawable.download);
					holder.btnHDVideoDownload.setTag(downloadStatus == 4 ? "delete" : "download");
					holder.btnHDVideoDownload.setVisibility(downloadStatus == 3 || downloadStatus == 12 ? View.GONE : View.VISIBLE);
					holder.llhdvideo_download.setVisibility(downloadStatus == 3 || downloadStatus == 12 ? View.GONE : View.VISIBLE);
					if (downloadStatus == 3) {
						holder.btnHDVideoPause.setTag("pause_download");
						holder.btnHDVideoPause.setBackgroundResource(R.drawable.pause);
					} else {
						holder.btnHDVideoPause.setTag("download");
						holder.btnHDVideoPause.setBackgroundResource(R.drawable.download);
					}

				} else {

					holder.llhdvideo_prog.setVisibility(View.INVISIBLE);
					holder.progressBarVHD.setProgress(0);
					holder.llhdvideo_pause.setVisibility(View.GONE);
					holder.llhdvideo_stop.setVisibility(View.GONE);

					holder.btnHDVideoDownload.setBackgroundResource(R.drawable.download);
					holder.btnHDVideoDownload.setTag("download");
					holder.btnHDVideoDownload.setVisibility(View.VISIBLE);
					holder.llhdvideo_download.setVisibility(View.VISIBLE);
				}
			} else if (mMediaItem.getMedia_type().equals("pdf")) {

				holder.progressBarP.setTag("P" + mMediaItem.getMedia_id());
				holder.mPdfProgTextView.setTag("T" + mMediaItem.getMedia_id());
				holder.llpdf_prog.setTag("L" + mMediaItem.getMedia_id());
				holder.progressBarPB.setTag("PB" + mMediaItem.getMedia_id());

				holder.tvPdfFileSize.setText(mMediaItem.getFile_size() != null ? "(" + mMediaItem.getFile_size() + ")" : "");

				if (Utils.isNotEmpty(downloadStatus) && downloadStatus != 0) {

					holder.llpdf_prog.setVisibility(downloadStatus == 13 || downloadStatus == 15 ? View.VISIBLE : View.INVISIBLE);

					if (downloadStatus != 14 && downloadStatus != 13) {
						holder.mPdfProgTextView
								.setText(""
										+ (mMediaItem.getPercentage_completed() != null ? mMediaItem.getPercentage_completed() : 0)
										+ "%");
						holder.progressBarP
								.setProgress(mMediaItem.getPercentage_completed() != null ? mMediaItem.getPercentage_completed() : 0);
						holder.progressBarPB.setProgress(100);
					} else {
						if (downloadStatus == 14) {
							holder.mPdfProgTextView.setText("0%");
							holder.progressBarP.setProgress(0);
						} else
							holder.progressBarPB.setProgress(100);
					}

					holder.llpdf_pause.setVisibility(downloadStatus == 13 || downloadStatus == 15 ? View.VISIBLE : View.GONE);
					holder.llpdf_stop.setVisibility(downloadStatus == 13 || downloadStatus == 15 ? View.VISIBLE : View.GONE);

					holder.btnPdfDownload.setBackgroundResource(downloadStatus == 14 ? R.drawable.delete : R.drawable.download);
					holder.btnPdfDownload.setTag(downloadStatus == 14 ? "delete" : "download");
					holder.btnPdfDownload.setVisibility(downloadStatus == 13 || downloadStatus == 15 ? View.GONE : View.VISIBLE);
					holder.llpdf_download.setVisibility(downloadStatus == 13 || downloadStatus == 15 ? View.GONE : View.VISIBLE);

					if (downloadStatus == 13) {
						holder.btnPdfPause.setTag("pause_download");
						holder.btnPdfPause.setBackgroundResource(R.drawable.pause);
					} else {
						holder.btnPdfPause.setTag("download");
						holder.btnPdfPause.setBackgroundResource(R.drawable.download);
					}

					// Read is shown whenever the progress controls are hidden, that is for 14 or
					// any non-zero status outside 13 and 15.
					holder.btnPdfRead.setVisibility(downloadStatus == 13 || downloadStatus == 15 ? View.GONE : View.VISIBLE);

				} else {

					// The idle PDF row also hides read, so reading is only offered once a non-zero
					// status is stored.
					holder.mPdfProgTextView.setText("0%");
					holder.progressBarP.setProgress(0);

					holder.llpdf_prog.setVisibility(View.INVISIBLE);
					holder.llpdf_pause.setVisibility(View.GONE);
					holder.llpdf_stop.setVisibility(View.GONE);

					holder.btnPdfDownload.setBackgroundResource(R.drawable.download);
					holder.btnPdfDownload.setTag("download");
					holder.btnPdfDownload.setVisibility(View.VISIBLE);
					holder.llpdf_download.setVisibility(View.VISIBLE);

					holder.btnPdfRead.setVisibility(View.GONE);
				}
			} else if (mMediaItem.getMedia_type().equals("hirespdf")) {

				holder.progressBarHIP.setTag("P" + mMediaItem.getMedia_id());
				holder.mHIPdfProgTextView.setTag("T" + mMediaItem.getMedia_id());
				holder.llhipdf_prog.setTag("L" + mMediaItem.getMedia_id());
				holder.progressBarHIPB.setTag("PB" + mMediaItem.getMedia_id());

				holder.tvHIPdfFileSize.setText(mMediaItem.getFile_size() != null ? "(" + mMediaItem.getFile_size() + ")" : "");

				if (Utils.isNotEmpty(downloadStatus) && downloadStatus != 0) {

					holder.llhipdf_prog.setVisibility(downloadStatus == 13 || downloadStatus == 15 ? View.VISIBLE : View.INVISIBLE);

					if (downloadStatus != 14 && downloadStatus != 13) {
						holder.mHIPdfProgTextView
								.setText(""
										+ (mMediaItem.getPercentage_completed() != null ? mMediaItem.getPercentage_completed() : 0)
										+ "%");
						holder.progressBarHIP
								.setProgress(mMediaItem.getPercentage_completed() != null ? mMediaItem.getPercentage_completed() : 0);
						holder.progressBarHIPB.setProgress(100);
					} else {
						if (downloadStatus == 14) {
							holder.mHIPdfProgTextView.setText("0%");
							holder.progressBarHIP.setProgress(0);
						} else
							holder.progressBarHIPB.setProgress(100);
					}

					holder.llhipdf_pause.setVisibility(downloadStatus == 13 || downloadStatus == 15 ? View.VISIBLE : View.GONE);
					holder.llhipdf_stop.setVisibility(downloadStatus == 13 || downloadStatus == 15 ? View.VISIBLE : View.GONE);

					holder.btnHIPdfDownload.setBackgroundResource(downloadStatus == 14 ? R.drawable.delete : R.drawable.download);
					holder.btnHIPdfDownload.setTag(downloadStatus == 14 ? "delete" : "download");
					holder.btnHIPdfDownload.setVisibility(downloadStatus == 13 || downloadStatus == 15 ? View.GONE : View.VISIBLE);
					holder.llhipdf_download.setVisibility(downloadStatus == 13 || downloadStatus == 15 ? View.GONE : View.VISIBLE);

					if (downloadStatus == 13) {
						holder.btnHIPdfPause.setTag("pause_download");
						holder.btnHIPdfPause.setBackgroundResource(R.drawable.pause);
					} else {
						holder.btnHIPdfPause.setTag("download");
						holder.btnHIPdfPause.setBackgroundResource(R.drawable.download);
					}

					holder.btnHIPdfRead.setVisibility(downloadStatus == 13 || downloadStatus == 15 ? View.GONE : View.VISIBLE);

				} else {

					// Idle high-resolution row, read hidden as in the PDF reset.
					holder.llhipdf_prog.setVisibility(View.INVISIBLE);
					holder.llhipdf_pause.setVisibility(View.GONE);
					holder.llhipdf_stop.setVisibility(View.GONE);

					holder.btnHIPdfDownload.setBackgroundResource(R.drawable.download);
					holder.btnHIPdfDownload.setTag("download");
					holder.btnHIPdfDownload.setVisibility(View.VISIBLE);
					holder.llhipdf_download.setVisibility(View.VISIBLE);

					holder.btnHIPdfRead.setVisibility(View.GONE);
				}
			}
			
		}

		// Runs after the loop, so the item's flags override visibility chosen from download
		// status; 'N' for both webcast and download hides the whole audio row.
		if (mainModel.getAudioWebcast().equals("N") && mainModel.getAudioDownload().equals("N")) {
			holder.llaudio.setVisibility(View.GONE);
		}
		
		// Sets the button itself visible for any value but 'N', overriding the loop; its container
		// llaudio_download keeps the visibility the loop chose.
		if (mainModel.getAudioDownload().equals("N")) {
			holder.btnAudioDownload.setVisibility(View.GONE);
		} else {
			holder.btnAudioDownload.setVisibility(View.VISIBLE);
		}
		
		// Play is offered for any webcast value but 'N'.
		if (mainModel.getAudioWebcast().equals("N")) {
			holder.btnAudioPlay.setVisibility(View.GONE);
		} else {
			holder.btnAudioPlay.setVisibility(View.VISIBLE);
		}

		
		// Same flag rules as audio, for the video row and its buttons.
		if (mainModel.getVideoWebcast().equals("N") && mainModel.getVideoDownload().equals("N")) {
			holder.llvideo.setVisibility(View.GONE);
		}
		
		if (mainModel.getVideoDownload().equals("N")) {
			holder.btnVideoDownload.setVisibility(View.GONE);
		} else {
			holder.btnVideoDownload.setVisibility(View.VISIBLE);
		}
		
		if (mainModel.getVideoWebcast().equals("N")) {
			holder.btnVideoPlay.setVisibility(View.GONE);
		} else {
			holder.btnVideoPlay.setVisibility(View.VISIBLE);
		}

		// HD flags may be empty: the row is hidden when both are empty or both are 'N', otherwise
		// it stays as set above.
		if (Utils.isEmpty(mainModel.getHdVideoWebcast()) && Utils.isEmpty(mainModel.getHdVideoDownload())) {
			holder.llhdvideo.setVisibility(View.GONE);
		} else if (Utils.isNotEmpty(mainModel.getHdVideoWebcast()) && mainModel.getHdVideoWebcast().equals("N")
				&& Utils.isNotEmpty(mainModel.getHdVideoDownload()) && mainModel.getHdVideoDownload().equals("N")) {
			holder.llhdvideo.setVisibility(View.GONE);
		}

		// An empty or 'N' download flag hides the HD download button; any other value shows it.
		if (Utils.isEmpty(mainModel.getHdVideoDownload())
				|| (Utils.isNotEmpty(mainModel.getHdVideoDownload()) && mainModel.getHdVideoDownload().equals("N"))) {
			holder.btnHDVideoDownload.setVisibility(View.GONE);
		} else {
			holder.btnHDVideoDownload.setVisibility(View.VISIBLE);
		}

		// Same rule for the HD play button with the webcast flag.
		if (Utils.isEmpty(mainModel.getHdVideoWebcast())
				|| (Utils.isNotEmpty(mainModel.getHdVideoWebcast()) && mainModel.getHdVideoWebcast().equals("N"))) {
			holder.btnHDVideoPlay.setVisibility(View.GONE);
		} else {
			holder.btnHDVideoPlay.setVisibility(View.VISIBLE);
		}

		// The PDF row depends only on its download flag: empty or 'N' hides it.
		if (Utils.isEmpty(mainModel.getPdfDownload())) {
			holder.llpdf.setVisibility(View.GONE);
		} else if (Utils.isNotEmpty(mainModel.getPdfDownload()) && mainModel.getPdfDownload().equals("N")) {
			holder.llpdf.setVisibility(View.GONE);
		}

		// The same test hides the PDF download button; the read button keeps the visibility the
		// status loop gave it.
		if (Utils.isEmpty(mainModel.getPdfDownload())
				|| (Utils.isNotEmpty(mainModel.getPdfDownload()) && mainModel.getPdfDownload().equals("N"))) {
			holder.btnPdfDownload.setVisibility(View.GONE);
		} else {
			holder.btnPdfDownload.setVisibility(View.VISIBLE);
		}

		// High-resolution PDF follows the PDF rules with its own flag.
		if (Utils.isEmpty(mainModel.getHighResPdfDownload())) {
			holder.llhipdf.setVisibility(View.GONE);
		} else if (Utils.isNotEmpty(mainModel.getHighResPdfDownload()) && mainModel.getHighResPdfDownload().equals("N")) {
			holder.llhipdf.setVisibility(View.GONE);
		}

		if (Utils.isEmpty(mainModel.getHighResPdfDownload())
				|| (Utils.isNotEmpty(mainModel.getHighResPdfDownload()) && mainModel.getHighResPdfDownload().equals("N"))) {
			holder.btnHIPdfDownload.setVisibility(View.GONE);
		} else {
			holder.btnHIPdfDownload.setVisibility(View.VISIBLE);
		}

		return view;
	}

	/**
	 * Every group reports one child when the provider's total count passes Utils.isNotEmpty,
	 * otherwise none; groupPosition is not consulted.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		if (Utils.isNotEmpty(mProvider.getTotalCount()))
			return 1;
		else
			return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mProvider.getItemAt(groupPosition);
	}

	/**
	 * Group count is the provider's total count, and getGroup indexes the provider directly.
	 */
	@Override
	public int getGroupCount() {
		return mProvider.getTotalCount();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Binds the header: event name, date slot followed by formatted duration, favorite colour and
	 * separator, and hands any self study kit URL to the listener.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		final wbcst_satsang_list mainModel = (wbcst_satsang_list) getGroup(groupPosition);

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = convertView;
		if (view == null) {
			// Inflated without a parent when no view is recycled.
			view = inflater.inflate(R.layout.list_group, null);
		}

		// A model that fails Utils.isNotEmpty leaves the header view as it was.
		if (Utils.isNotEmpty(mainModel)) {
			ListHeaderViewHolder holder = new ListHeaderViewHolder(view, groupPosition);
			holder.mNameTextView.setText(mainModel.getWebcastAppEventName());

			// For a date slot D and formatted duration F the label reads 'D F'; with no slot it is
			// just F.
			String total_duration = Utils.convertTimeToHrMinFormat(mainModel.getDuration());

			final String Date_Slot = mainModel.getDate_slot();
			if (Utils.isNotEmpty(Date_Slot)) {
				holder.mDurationTextView.setText(Date_Slot + " " + total_duration);
			} else {
				holder.mDurationTextView.setText(total_duration);
			}

			// Called on every bind of a header whose model has a non-empty URL, so the listener
			// may receive the same URL many times.
			if (Utils.isNotEmpty(mainModel.getSelfStudyKitURL())) {
				mRecycleListListener.loadMenu(mainModel.getSelfStudyKitURL());
			}

			// Favorite flag 1 uses the favorite colour; 0, any other value or an empty flag uses
			// unfavorite.
			holder.mFavoriteTextView.setTextColor(Utils.isNotEmpty(mainModel.getIsFavorite()) && mainModel.getIsFavorite() == 1 ? ContextCompat
					.getColor(mContext, R.color.favorite) : ContextCompat.getColor(mContext, R.color.unfavorite));

			if (Utils.isNotEmpty(mainModel.getSelfStudyKitURL())) {
				mRecycleListListener.loadMenu(mainModel.getSelfStudyKitURL());
			}
			
			if (Utils.isNotEmpty(mainModel.getSeparatorFlag()) && mainModel.getSeparatorFlag() == 1) {
				holder.llSessionSeparator.setVisibility(View.VISIBLE);
			} else {
				holder.llSessionSeparator.setVisibility(View.GONE);
			}
		}
		return view;

	}

	/**
	 * Ids are positions, which shift when the provider's items change.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Children must be selectable for their buttons to be part of normal list interaction.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Built on each header bind; applies the fonts and makes the favorite container clickable.
	 */
	public final class ListHeaderViewHolder implements View.OnClickListener {
		int mPosition;
		TextView mNameTextView;
		TextView mDurationTextView;
		LinearLayout llfavorite;
		TextView mFavoriteTextView;
		LinearLayout llSessionSeparator;

		public ListHeaderViewHolder(View view, int position) {

			mPosition = position;

			mNameTextView = view.findViewById(R.id.listTitle);
			mDurationTextView = view.findViewById(R.id.duration);

			mNameTextView.setTypeface(TypeFacemFUbantu_R);
			mDurationTextView.setTypeface(TypeFacemFUbantu_R);

			llfavorite = view.findViewById(R.id.ll_favorite);
			mFavoriteTextView = view.findViewById(R.id.tv_favorite);
			mFavoriteTextView.setTypeface(mFontAwesome);

			// Clicks on the favorite container are reported as the 'favorite' action.
			llfavorite.setOnClickListener(this);
			
			llSessionSeparator = view.findViewById(R.id.session_separator);
		}

		@Override
		public void onClick(View v) {

			int id = v.getId();
			String viewtype = "play";
			String mediatype = "audio";

			switch (id) {

			case R.id.ll_favorite:
			case R.id.tv_favorite:
				viewtype = "favorite";
				break;

			}

			// The listener gets the group's model, fetched again from the provider at click time.
			mRecycleListListener.viewClicked(mediatype, viewtype, (wbcst_satsang_list) getGroup(mPosition), mPosition);
		}

	}

	/**
	 * The callback for actions from this adapter. viewClicked receives the media type and the
	 * action string (viewtype); loadMenu receives the self study kit URL from the header.
	 */
	public interface EventDetailListener {
		/**
		 * Called from getGroupView each time a header with a non-empty self study kit URL is
		 * bound.
		 */
		public void loadMenu(String url);

		/**
		 * position is the group position, the same index used with getGroup.
		 */
		public void viewClicked(String mediatype, String viewtype, wbcst_satsang_list mModel, int position);
	}

}
