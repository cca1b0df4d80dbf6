/*
 * Binds a provider's list of event entries to rows that show a name, a duration, a favorite button
 * and three media sections (audio, video, HD video). Each section's buttons, progress area and
 * icons are chosen in onBindViewHolder from the item's webcast and download flags and from each
 * media detail's download and play status. Those choices are also written into view tags, which
 * the holder's onClick reads back to turn a button press into a media type and event string for
 * EventDetailListener. Delete presses go through a confirmation dialog first. A position-based
 * selection set is kept alongside but is not read while binding.
 */
package com.talralix.webcast.EventDetail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.talralix.webcast.R;
import com.talralix.webcast.model.wbcst_satsang_list;
import com.talralix.webcast.model.wbcst_satsang_media_details;
import com.talralix.webcast.utils.ManagerTypeface;
import com.talralix.webcast.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Bound rows read their fonts from the static fields below, so constructing another adapter
 * replaces them for every existing instance; the click listener is the adapter's own.
 */
public class RecyclerViewEventDetailAdapter extends RecyclerView.Adapter<RecyclerViewEventDetailAdapter.ListItemViewHolder>{
    private static Typeface TypeFacemFUbantu_R;
    private static Typeface mFontIconMoon;
    /**
     * Assigned nowhere in this class.
     */
    private ImageLoader mImageLoader;
    /**
     * Source of both the rows and their count; removeItem changes it before notifying the
     * RecyclerView.
     */
    private EventDetailDataProvider mProvider;
    /**
     * Package-private and shared by every holder, so all row clicks, confirmed deletes and kit
     * URLs from this adapter reach one listener.
     */
    EventDetailListener mRecycleListListener;
    /**
     * Held as an Activity because the delete confirmation dialog is built from it and it supplies
     * the app-name title string.
     */
    private Activity mContext;
    /**
     * Keys are adapter positions and a present key always maps to true, because toggleSelection
     * deletes instead of storing false.
     */
    private SparseBooleanArray selectedItems;
    /**
     * Rejects a null provider up front, because getItem and getItemCount both delegate to it. The
     * listener is kept per adapter and receives all row clicks and kit URLs.
     */
    public RecyclerViewEventDetailAdapter(EventDetailDataProvider dataProvider,Activity context,Typeface mFont,EventDetailListener listener) {
        if (dataProvider == null) {
            throw new IllegalArgumentException("dataProvider must not be null");
        }
        selectedItems = new SparseBooleanArray();
        mProvider = dataProvider;
        // Loaded from the app's assets on every construction and stored in the shared static
        // field; it is not applied to any view in this class.
        mFontIconMoon = Typeface.createFromAsset(context.getAssets(), "icomoon.ttf");
        mContext = context;
        mRecycleListListener = listener;
        // Must be set before any holder is created, because the holder constructor applies it to
        // the name and duration text.
        TypeFacemFUbantu_R = ManagerTypeface.getTypeface(mContext, R.string.typeface_ubuntu_regular);
    }

    /**
     * The valid index range is whatever the provider accepts; the adapter adds no bounds check of
     * its own.
     */
    public wbcst_satsang_list getItem(int index) {
            return mProvider.getItemAt(index);
    }

    @Override
    public ListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself; the
        // parent is passed only so layout params resolve.
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_detail_cell, parent, false);
        return new ListItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ListItemViewHolder holder, int position) {
        wbcst_satsang_list objDTO =  getItem(position);

        // Every field below is written on every bind, so a recycled holder never keeps state from
        // the item it showed before.
        holder.mNameTextView.setText(objDTO.getWebcastAppEventName());
        holder.mDurationTextView.setText(Utils.convertTimeToHrMinFormat(objDTO.getDuration()));
        // Runs on each bind, so the listener receives the URL again whenever a row with a
        // non-empty kit URL is rebound or scrolls back in.
        if (Utils.isNotEmpty(objDTO.getSelfStudyKitURL())) {
            mRecycleListListener.loadMenu(objDTO.getSelfStudyKitURL());
        }
        // Only an isFavorite value of exactly 1 shows the pressed icon; any other value shows the
        // normal one.
        holder.btnFavorite.setBackgroundResource(((Utils.isNotEmpty(objDTO.getIsFavorite()) && (objDTO.getIsFavorite() == 1)?R.drawable.like_pressed:R.drawable.like_normal)));

        //region Audio Visibility Block
            holder.llaudio.setVisibility(View.VISIBLE);
            // This tag is set on the pause layout, not on the pause button that onClick reads.
            holder.llaudio_pause.setTag("download");

            // The section was made visible just above so that a recycled holder hidden for an
            // earlier item shows again. It is hidden only when both flags are exactly "N"; the
            // match is case-sensitive, so "n" or any other value counts as offered.
            if(objDTO.getAudioWebcast().equals("N") && objDTO.getAudioDownload().equals("N")) {
                holder.llaudio.setVisibility(View.GONE);
            }

            // The download button depends only on the download flag, so a streamable item with
            // download "N" shows play without download.
            if(objDTO.getAudioDownload().equals("N")) {
                holder.btnAudioDownload.setVisibility(View.GONE);
            } else {
                holder.btnAudioDownload.setVisibility(View.VISIBLE);
            }

            if(objDTO.getAudioWebcast().equals("N")) {
                holder.btnAudioPlay.setVisibility(View.GONE);
            } else {
                holder.btnAudioPlay.setVisibility(View.VISIBLE);
            }
        //endregion

        //region Video Visibility Block
            holder.llvideo.setVisibility(View.VISIBLE);
            holder.llvideo_pause.setTag("download");

            // The video section follows the same pattern as audio: reset to visible first, then
            // hide it only when the webcast and download flags are both "N".
            if(objDTO.getVideoWebcast().equals("N") && objDTO.getVideoDownload().equals("N")) {
                holder.llvideo.setVisibility(View.GONE);
            }

            // The same exact "N" test as audio, applied to the video download flag.
            if(objDTO.getVideoDownload().equals("N")) {
                holder.btnVideoDownload.setVisibility(View.GONE);
            } else {
                holder.btnVideoDownload.setVisibility(View.VISIBLE);
            }

            if(objDTO.getVideoWebcast().equals("N")) {
                holder.btnVideoPlay.setVisibility(View.GONE);
            } else {
                holder.btnVideoPlay.setVisibility(View.VISIBLE);
            }
        //endregion

        //region HD Video Visibility Block
            holder.llhdvideo.setVisibility(View.VISIBLE);
            holder.llhdvideo_pause.setTag("download");

            // The HD section uses its own pair of flags, so an item can offer HD while normal
            // video is hidden, or the reverse.
            if(objDTO.getHdVideoWebcast().equals("N") && objDTO.getHdVideoDownload().equals("N")) {
                holder.llhdvideo.setVisibility(View.GONE);
            }

            if(objDTO.getHdVideoDownload().equals("N")) {
                holder.btnHDVideoDownload.setVisibility(View.GONE);
            } else {
                holder.btnHDVideoDownload.setVisibility(View.VISIBLE);
            }

            if(objDTO.getHdVideoWebcast().equals("N")) {
                holder.btnHDVideoPlay.setVisibility(View.GONE);
            } else {
                holder.btnHDVideoPlay.setVisibility(View.VISIBLE);
            }
        //endregion

        for (wbcst_satsang_media_details obj : objDTO.getMediaDetails()) {
            // Compared below against the per-type status codes. Zero, or a value Utils treats as
            // empty, falls through to the idle layout.
            int status = obj.getDownload_status();

            // The media type must match "audio", "video" or "hdvideo" exactly; other types change
            // nothing. If two details share a type, the later one overwrites the earlier one's
            // tags and visibility.
            if (obj.getMedia_type().equals("audio")) {
                // The P, T and L prefixes keep the three tags for one media id distinct from one
                // another.
                holder.progressBarA.setTag("P" + obj.getMedia_id());
                holder.mAudioProgTextView.setTag("T" + obj.getMedia_id());
                holder.llaudio_prog.setTag("L" + obj.getMedia_id());
                // play status 5 means the audio is currently playing
                if (Utils.isNotEmpty(obj.getPlay_status())) {
                    // The tag chosen here is what onClick sends as the event. A playing item
                    // reports "pause", and anything else reports "play".
                    holder.btnAudioPlay.setBackgroundResource((obj.getPlay_status() == 5 ? R.drawable.pause : R.drawable.play));
                    holder.btnAudioPlay.setTag((obj.getPlay_status() == 5 ? "pause" : "play"));
                } else {
                    holder.btnAudioPlay.setBackgroundResource(R.drawable.play);
                    holder.btnAudioPlay.setTag("play");
                }
                // audio status: 1 and 11 downloading, 2 downloaded
                if (Utils.isNotEmpty(status) && status != 0) {
                    // Example: status 11 shows the progress area, pause and stop, and hides the
                    // download button and layout. Status 2 hides progress, pause and stop, and
                    // shows the download button with the delete icon and the "delete" tag.
                    holder.llaudio_prog.setVisibility((status == 1 || status == 11 ? View.VISIBLE : View.INVISIBLE));
                    // A null percentage shows as "0%" rather than "null%".
                    holder.mAudioProgTextView.setText("" + (obj.getPercentage_completed() == null ? 0 : obj.getPercentage_completed()) + "%");
                    holder.llaudio_pause.setVisibility((status == 1 || status == 11 ? View.VISIBLE : View.GONE));
                    holder.llaudio_stop.setVisibility((status == 1 || status == 11 ? View.VISIBLE : View.GONE));

                    holder.btnAudioDownload.setBackgroundResource((status == 2 ? R.drawable.delete : R.drawable.download));
                    holder.btnAudioDownload.setTag((status == 2 ? "delete" : "download"));

                    // While downloading, the download control is hidden so that only pause and
                    // stop can be pressed.
                    holder.btnAudioDownload.setVisibility((status == 1 || status == 11 ? View.GONE : View.VISIBLE));
                    holder.llaudio_download.setVisibility((status == 1 || status == 11 ? View.GONE : View.VISIBLE));

                    // Status 1 and status 11 both show the pause button, but only status 1 makes
                    // it report "pause_download". Status 11 shows the download icon, so a click
                    // reports "download".
                    if (status == 1) {
                        holder.btnAudioPause.setTag("pause_download");
                        holder.btnAudioPause.setBackgroundResource(R.drawable.pause);
                    } else {
                        holder.btnAudioPause.setTag("download");
                        holder.btnAudioPause.setBackgroundResource(R.drawable.download);
                    }
                } else {
                    // Covers a detail with no status, zero, or a value Utils treats as empty. It
                    // resets every control to the plain download state so a recycled holder loses
                    // any progress or delete look.
                    holder.llaudio_prog.setVisibility(View.INVISIBLE);
                    holder.llaudio_pause.setVisibility(View.GONE);
                    holder.llaudio_stop.setVisibility(View.GONE);

                    holder.btnAudioDownload.setBackgroundResource(R.drawable.download);
                    holder.btnAudioDownload.setTag("download");

                    holder.btnAudioDownload.setVisibility(View.VISIBLE);
                    holder.llaudio_download.setVisibility(View.VISIBLE);

                }
            } else if (obj.getMedia_type().equals("video")) {
                // Same tag scheme as audio, on the video views, keyed by this detail's media id.
                holder.progressBarV.setTag("P" + obj.getMedia_id());
                holder.mVideoProgTextView.setTag("T" + obj.getMedia_id());
                holder.llvideo_prog.setTag("L" + obj.getMedia_id());
                // video status: 3 and 12 downloading, 4 downloaded
                if (Utils.isNotEmpty(status) && status != 0) {
                    // Example: status 3 or 12 shows progress, pause and stop and hides download.
                    // Status 4 hides them and shows download with the delete icon and the "delete"
                    // tag.
                    holder.llvideo_prog.setVisibility((status == 3 || status == 12 ? View.VISIBLE : View.INVISIBLE));
                    holder.mVideoProgTextView.setText("" + (obj.getPercentage_completed() == null ? 0 : obj.getPercentage_completed()) + "%");
                    holder.llvideo_pause.setVisibility((status == 3 || status == 12 ? View.VISIBLE : View.GONE));
                    holder.llvideo_stop.setVisibility((status == 3 || status == 12 ? View.VISIBLE : View.GONE));

                    holder.btnVideoDownload.setBackgroundResource((status == 4 ? R.drawable.delete : R.drawable.download));
                    holder.btnVideoDownload.setTag((status == 4 ? "delete" : "download"));

                    holder.btnVideoDownload.setVisibility((status == 3 || status == 12 ? View.GONE : View.VISIBLE));
                    holder.llvideo_download.setVisibility((status == 3 || status == 12 ? View.GONE : View.VISIBLE));

                    // As with audio, only status 3 gives "pause_download". Status 12 leaves the
                    // pause button reporting "download".
                    if (status == 3) {
                        holder.btnVideoPause.setTag("pause_download");
                        holder.btnVideoPause.setBackgroundResource(R.drawable.pause);
                    } else {
                        holder.btnVideoPause.setTag("download");
                        holder.btnVideoPause.setBackgroundResource(R.drawable.download);
                    }
                } else {
                    // This branch resets the video controls to the idle download state.
                    holder.llvideo_prog.setVisibility(View.INVISIBLE);
                    holder.llvideo_pause.setVisibility(View.GONE);
                    holder.llvideo_stop.setVisibility(View.GONE);

                    holder.btnVideoDownload.setBackgroundResource(R.drawable.download);
                    holder.btnVideoDownload.setTag("download");

                    holder.btnVideoDownload.setVisibility(View.VISIBLE);
                    holder.llvideo_download.setVisibility(View.VISIBLE);
                }
            } else if (obj.getMedia_type().equals("hdvideo")) {
                // The HD tags reuse the P, T and L prefixes. They only differ from the normal
                // video tags if the media ids differ.
                holder.progressBarVHD.setTag("P" + obj.getMedia_id());
                holder.mHDVideoProgTextView.setTag("T" + obj.getMedia_id());
                holder.llhdvideo_prog.setTag("L" + obj.getMedia_id());
                // HD video uses the same status codes as video
                if (Utils.isNotEmpty(status) && status != 0) {
                    // HD visibility uses the same status codes as normal video, 3 and 12 for the
                    // active download.
                    holder.llhdvideo_prog.setVisibility((status == 3 || status == 12 ? View.VISIBLE : View.INVISIBLE));
                    holder.mHDVideoProgTextView.setText("" + (obj.getPercentage_completed() == null ? 0 : obj.getPercentage_completed()) + "%");
                    holder.llhdvideo_pause.setVisibility((status == 3 || status == 12 ? View.VISIBLE : View.GONE));
                    holder.llhdvideo_stop.setVisibility((status == 3 || status == 12 ? View.VISIBLE : View.GONE));

                    holder.btnHDVideoDownload.setBackgroundResource((status == 4 ? R.drawable.delete : R.drawable.download));
                    holder.btnHDVideoDownload.setTag((status == 4 ? "delete" : "download"));

                    holder.btnHDVideoDownload.setVisibility((status == 3 || status == 12 ? View.GONE : View.VISIBLE));
                    holder.llhdvideo_download.setVisibility((status == 3 || status == 12 ? View.GONE : View.VISIBLE));

                    // Status 3 gives "pause_download" and status 12 gives "download", the same as
                    // for normal video.
                    if (status == 3) {
                        holder.btnHDVideoPause.setTag("pause_download");
                        holder.btnHDVideoPause.setBackgroundResource(R.drawable.pause);
                    } else {
                        holder.btnHDVideoPause.setTag("download");
                        holder.btnHDVideoPause.setBackgroundResource(R.drawable.download);
                    }
                } else {
                    // This branch resets the HD controls to the idle download state.
                    holder.llhdvideo_prog.setVisibility(View.INVISIBLE);
                    holder.llhdvideo_pause.setVisibility(View.GONE);
                    holder.llhdvideo_stop.setVisibility(View.GONE);

                    holder.btnHDVideoDownload.setBackgroundResource(R.drawable.download);
                    holder.btnHDVideoDownload.setTag("download");

                    holder.btnHDVideoDownload.setVisibility(View.VISIBLE);
                    holder.llhdvideo_download.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        // Taken from the provider on every call, so it reflects removals made through removeItem
        // once they have been notified.
        return mProvider.getTotalCount();
    }

    /**
     * Non-static, so its click and dialog handlers can reach the adapter's getItem, mContext and
     * listener directly.
     */
    public final class ListItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView mNameTextView;
        TextView mDurationTextView;
        TextView mAudioProgTextView;
        TextView mVideoProgTextView;
        TextView mHDVideoProgTextView;

        LinearLayout llroot;
        LinearLayout llaudio;
        LinearLayout llvideo;
        LinearLayout llhdvideo;
        LinearLayout llfavorite;
        LinearLayout llaudio_download;
        LinearLayout llaudio_prog;
        LinearLayout llaudio_pause;
        LinearLayout llaudio_stop;

        LinearLayout llvideo_download;
        LinearLayout llvideo_prog;
        LinearLayout llvideo_pause;
        LinearLayout llvideo_stop;

        LinearLayout llhdvideo_download;
        LinearLayout llhdvideo_prog;
        LinearLayout llhdvideo_pause;
        LinearLayout llhdvideo_stop;

        Button btnFavorite;
        final Button btnAudioDownload;
        Button btnAudioPause;
        Button btnAudioPlay;
        Button btnAudioStop;
        Button btnVideoDownload;
        Button btnVideoPause;
        Button btnVideoPlay;
        Button btnVideoStop;
        Button btnHDVideoDownload;
        Button btnHDVideoPause;
        Button btnHDVideoPlay;
        Button btnHDVideoStop;

        /**
         * These are located inside their own section layouts, and bind tags them with the "P"
         * prefix.
         */
        CircularProgressView progressBarA;
        CircularProgressView progressBarV;
        CircularProgressView progressBarVHD;

        public ListItemViewHolder(View itemView) {
            super(itemView);
            mNameTextView = (TextView) itemView.findViewById(R.id.name);
            mDurationTextView = (TextView) itemView.findViewById(R.id.duration);
            // Reads the static font at construction time, so a holder keeps the font of the most
            // recently constructed adapter.
            mNameTextView.setTypeface(TypeFacemFUbantu_R);
            mDurationTextView.setTypeface(TypeFacemFUbantu_R);

            llroot = (LinearLayout) itemView.findViewById(R.id.ll_root);

            llaudio = (LinearLayout) itemView.findViewById(R.id.ll_audio);
            llvideo = (LinearLayout) itemView.findViewById(R.id.ll_video);
            llhdvideo = (LinearLayout) itemView.findViewById(R.id.ll_hd_video);
            llfavorite = (LinearLayout) itemView.findViewById(R.id.ll_favorite);
            llaudio_download = (LinearLayout) itemView.findViewById(R.id.ll_audio_download);
            llaudio_prog = (LinearLayout) itemView.findViewById(R.id.ll_prog_audio);
            llaudio_pause = (LinearLayout) itemView.findViewById(R.id.ll_audio_pause);
            llaudio_stop = (LinearLayout) itemView.findViewById(R.id.ll_audio_stop);
            llvideo_download = (LinearLayout) itemView.findViewById(R.id.ll_video_download);
            llvideo_prog = (LinearLayout) itemView.findViewById(R.id.ll_prog_video);
            llvideo_pause = (LinearLayout) itemView.findViewById(R.id.ll_video_pause);
            llvideo_stop = (LinearLayout) itemView.findViewById(R.id.ll_video_stop);
            llhdvideo_download = (LinearLayout) itemView.findViewById(R.id.ll_hd_video_download);
            llhdvideo_prog = (LinearLayout) itemView.findViewById(R.id.ll_prog_hd_video);
            llhdvideo_pause = (LinearLayout) itemView.findViewById(R.id.ll_hd_video_pause);
            llhdvideo_stop = (LinearLayout) itemView.findViewById(R.id.ll_hd_video_stop);

            btnAudioPlay = (Button) itemView.findViewById(R.id.btn_audio_play);
            btnAudioDownload = (Button) itemView.findViewById(R.id.btn_audio_download);
            btnVideoPlay = (Button) itemView.findViewById(R.id.btn_video_play);
            btnVideoDownload = (Button) itemView.findViewById(R.id.btn_video_download);
            btnHDVideoPlay = (Button) itemView.findViewById(R.id.btn_hd_video_play);
            btnHDVideoDownload = (Button) itemView.findViewById(R.id.btn_hd_video_download);

            btnFavorite = (Button) itemView.findViewById(R.id.btn_favorite);

            btnAudioPause = (Button) itemView.findViewById(R.id.btn_audio_pause);
            btnAudioStop = (Button) itemView.findViewById(R.id.btn_audio_stop);
            btnVideoPause = (Button) itemView.findViewById(R.id.btn_video_pause);
            btnVideoStop = (Button) itemView.findViewById(R.id.btn_video_stop);
            btnHDVideoPause = (Button) itemView.findViewById(R.id.btn_hd_video_pause);
            btnHDVideoStop = (Button) itemView.findViewById(R.id.btn_hd_video_stop);

            // All thirteen buttons (play, download, pause and stop for each of the three sections,
            // plus favorite) share this one onClick, which tells them apart by view id.
            btnAudioPlay.setOnClickListener(this);
            btnAudioDownload.setOnClickListener(this);
            btnVideoPlay.setOnClickListener(this);
            btnVideoDownload.setOnClickListener(this);
            btnHDVideoPlay.setOnClickListener(this);
            btnHDVideoDownload.setOnClickListener(this);

            btnFavorite.setOnClickListener(this);

            btnAudioPause.setOnClickListener(this);
            btnAudioStop.setOnClickListener(this);
            btnVideoPause.setOnClickListener(this);
            btnVideoStop.setOnClickListener(this);
            btnHDVideoPause.setOnClickListener(this);
            btnHDVideoStop.setOnClickListener(this);

            // Looked up within the section layouts rather than the whole row; the percentage text
            // views below are found the same way.
            progressBarA = (CircularProgressView) llaudio.findViewById(R.id.prog_audio);
            progressBarV = (CircularProgressView) llvideo.findViewById(R.id.prog_video);
            progressBarVHD = (CircularProgressView) llhdvideo.findViewById(R.id.prog_hd_video);

            mAudioProgTextView = (TextView) llaudio.findViewById(R.id.tv_audio_percentage_phn);
            mVideoProgTextView = (TextView) llvideo.findViewById(R.id.tv_video_percentage_phn);
            mHDVideoProgTextView = (TextView) llhdvideo.findViewById(R.id.tv_hd_video_percentage_phn);

        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // These defaults remain for favorite, which sends type "audio", and for any id the
            // switch does not list.
            String type = "audio";
            String event = "play";
            switch(id) {
                case R.id.btn_audio_play:
                    type = "audio";
                    // The tag was set during bind to "play" or "pause" depending on the play
                    // status.
                    event = (String) v.getTag();
                    break;
                case R.id.btn_audio_download:
                    type = "audio";
                    event = (String) v.getTag();
                    // A delete does not reach the listener here. It returns after opening the
                    // dialog, and only OK reports it.
                    if(event.equals("delete")) {
                        String Message = "Are you sure you want to delete this audio?";
                        showConfirm(mContext, mContext.getString(R.string.app_name), Message, type,
                                event);
                        return;
                    }

                    break;
                case R.id.btn_audio_pause:
                    type = "audio";
                    // Reports the tag written by bind: "pause_download" during status 1, otherwise
                    // "download".
                    event = (String) v.getTag();
                    break;
                case R.id.btn_audio_stop:
                    type = "audio";
                    // Stop uses a fixed event and does not read any tag.
                    event = "stop_download";
                    break;

                case R.id.btn_video_play:
                    type = "video";
                    // Video play always reports "play"; unlike audio play, its tag is not read.
                    event = "play";
                    break;
                case R.id.btn_video_download:
                    type = "video";
                    event = (String) v.getTag();
                    if(event.equals("delete")) {
                        String Message = "Are you sure you want to delete this video?";
                        showConfirm(mContext, mContext.getString(R.string.app_name), Message, type,
                                event);
                        return;
                    }
                    break;
                case R.id.btn_video_pause:
                    type = "video";
                    event = (String) v.getTag();
                    break;
                case R.id.btn_video_stop:
                    type = "video";
                    event = "stop_download";
                    break;

                case R.id.btn_hd_video_play:
                    type = "hdvideo";
                    event = "play";
                    break;
                case R.id.btn_hd_video_download:
                    type = "hdvideo";
                    // The HD download button follows the same delete-confirmation path as video,
                    // with the same message.
                    event = (String) v.getTag();
                    if(event.equals("delete")) {
                        String Message = "Are you sure you want to delete this video?";
                        showConfirm(mContext, mContext.getString(R.string.app_name), Message, type,
                                event);
                        return;
                    }
                    break;
                case R.id.btn_hd_video_pause:
                    type = "hdvideo";
                    event = (String) v.getTag();
                    break;
                case R.id.btn_hd_video_stop:
                    type = "hdvideo";
                    event = "stop_download";
                    break;

                case R.id.btn_favorite:
                    // Only the event changes here, so the listener receives favorite with the
                    // default type "audio".
                    event = "favorite";
                    break;
            }

            // The item and the reported position both come from the adapter position, so they agree
            // even while a layout change is pending.
            mRecycleListListener.viewClicked(type, event,getItem(getAdapterPosition()),getAdapterPosition());

        }

        /**
         * The listener call is deferred until OK, and the adapter position is read at that moment
         * rather than when the button was pressed.
         */
        public void showConfirm(Context context, String title, String message,final String type,final String event) {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setCancelable(true);
            // OK sends exactly the type and event captured at click time, which is "delete" for
            // all three callers.
            builder.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog,
                                int id) {
                            mRecycleListListener.viewClicked(type, event,getItem(getAdapterPosition()),getAdapterPosition());
                            // This closes the dialog after the listener has run.
                            dialog.cancel();
                        }
                    });

            // Cancel closes the dialog without notifying the listener, so nothing is deleted.
            builder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert1 = builder.create();
            alert1.show();
        }
    }

    /**
     * Toggle the selection state of an item.
     *
     * @param position Position of the item to toggle the selection state
     */
    public void toggleSelection(int position) {
        // A position is either present as true or absent, which keeps size() equal to the number
        // of selected items.
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }
        // Only the toggled row is rebound.
        notifyItemChanged(position);
    }

    /**
     * Clear the selection status for all items
     */
    public void clearSelections() {

        selectedItems.clear();
        // Any row may have been selected, so every row is refreshed rather than tracking which
        // ones changed.
        notifyDataSetChanged();
    }

    /**
     * Count the selected items
     *
     * @return Selected items count
     */
    public int getSelectedItemCount() {
        // Counts the stored keys; each one is a selected position.
        return selectedItems.size();
    }

    /**
     * Return the selected items
     *
     * @return Selected items in ascending order
     */
    public List<Integer> getSelectedItems() {
        List<Integer> items = new ArrayList<Integer>(selectedItems.size());
        // SparseBooleanArray keeps its keys sorted, so reading keyAt from 0 upward yields
        // ascending positions.
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    public void removeItem(int adapterPosition) {
        // The provider shrinks before the notification, so getItemCount already agrees with the
        // removal when RecyclerView asks. Stored selection keys are not shifted.
        mProvider.removeItemAt(adapterPosition);
        notifyItemRemoved(adapterPosition);
    }

    public void itemChanged(int position) {
        // Triggers onBindViewHolder for the row, which re-reads the item's statuses and
        // percentages; this is how an updated media status appears.
        notifyItemChanged(position);
    }

    /**
     * Receives everything this adapter raises. Type is "audio", "video" or "hdvideo", and the
     * event comes from the fixed strings or button tags set above.
     */
    public interface EventDetailListener {
        void viewClicked(String type, String event,wbcst_satsang_list satsang, int position);
        /**
         * Called from onBindViewHolder with the item's self-study kit URL, only when Utils reports
         * it non-empty.
         */
        void loadMenu(String URL);
    }

}
