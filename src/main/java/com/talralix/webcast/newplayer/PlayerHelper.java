/*
 * Holds one shared ExoPlayer and builds the media it plays. getInstance creates the helper, and
 * prepare picks a cache for the media, joins its URLs into one concatenated source, attaches a
 * fresh listener and starts playback. The other methods control position, volume, audio or text
 * language and maximum video height through the same player and track selector. The track methods
 * read the selector's current mapping, so they return null or do nothing until the player has
 * mapped tracks. release drops the player and listener but keeps the helper, while destroy also
 * clears the selector and the static instance.
 */
package com.talralix.webcast.newplayer;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.util.MimeTypes;
import com.talralix.webcast.SEApplication;
import com.talralix.webcast.model.MediaDetails;
import com.talralix.webcast.newdownload.DownloadTracker;
import com.talralix.webcast.newdownload.DownloadUtil;

public class PlayerHelper {
    private BandwidthMeter bandwidthMeter;
    private DefaultTrackSelector trackSelector;
    private DefaultLoadControl loadControl;
    private DefaultRenderersFactory renderersFactory;
    private DefaultHttpDataSourceFactory defaultHttpDataSourceFactory = null;
    private DataSource.Factory cacheFactory = null;
    private ExoPlayer player;
    private MediaSource mediaSource;
    private Cache cache;

    private PlayerEventListener eventListener = null;
    private final String TAG = getClass().getSimpleName();

    /**
     * Shared helper; getInstance replaces it whenever it is null or isAlive is false.
     */
    private static  PlayerHelper instance = null;

    /**
     * isAlive is set first, so a helper built with a null context is torn down at once. isAlive
     * ends false and trackSelector null, so its player and track methods do nothing, and the next
     * getInstance call builds a new helper.
     */
    private  PlayerHelper(Context context){
        isAlive = true;

        bandwidthMeter = new DefaultBandwidthMeter();
        // Adaptive selection uses the same bandwidth meter that prepare hands to the HTTP source
        // factory, so measured transfer speed steers track choice.
        TrackSelection.Factory trackFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);

        trackSelector = new DefaultTrackSelector(trackFactory);

        loadControl = new DefaultLoadControl();

        renderersFactory = new DefaultRenderersFactory(context);
        if(context != null)
            player = ExoPlayerFactory.newSimpleInstance(context, renderersFactory, trackSelector, loadControl);
        else {
            release();
            destroy();
        }
    }

    public PlayerHelper prepare(PlayerCallback playerCallback, PlayerView playerView, MediaDetails md)
    {
        // Built once and kept until release sets it to null.
        if(defaultHttpDataSourceFactory == null) {
            defaultHttpDataSourceFactory = new DefaultHttpDataSourceFactory(SEApplication.getInstance().getUserAgent(), (DefaultBandwidthMeter)bandwidthMeter);
        }
        // Downloaded media is read from the download cache, everything else through the online cache
        if(md == null  || md.getUrls() == null || md.getUrls().length <1 || !DownloadTracker.getTracker().isDownloaded(Uri.parse(md.getUrls()[0]))) {
            cache = DownloadUtil.getInstance().getOnlineCache();

            cacheFactory = new CacheDataSourceFactory(cache, defaultHttpDataSourceFactory);
        }
        else{
            cache = DownloadUtil.getInstance().getDownloadCache();
            cacheFactory = DownloadUtil.buildReadOnlyCacheDataSource(defaultHttpDataSourceFactory, cache);
        }

        // Without media details or URLs the cache is still chosen, but nothing is built, prepared
        // or played.
        if(md != null && md.getUrls() != null) {
            mediaSource = buildConcatSource( md.getUrls(), md.getKeys());

            // A live helper whose player was released gets a new one.
            if(player == null && isAlive)
                player = ExoPlayerFactory.newSimpleInstance(SEApplication.getInstance(), renderersFactory, trackSelector, loadControl);
            if(player != null) {
                if(playerView != null)
                    playerView.setPlayer(player);

                // Both reset flags are true, so playback starts from the default position and the
                // previous source's state is dropped.
                player.prepare(mediaSource, true, true);
                // Removing the old listener leaves only the latest callback attached; otherwise
                // each prepare would add one more listener.
                if(eventListener != null)
                    player.removeListener(eventListener);
                eventListener = new PlayerEventListener(playerCallback);

                player.addListener(eventListener);
                player.setPlayWhenReady(true);
            }
        }

        return this;
    }

    private MediaSource buildConcatSource(String[] urls, String[] keys){
        ConcatenatingMediaSource concatSource = null;
        if(urls != null) {
            MediaSource mediaSources[] = new MediaSource[urls.length];
            for (int i = 0; i < urls.length; i++) {
                if (urls[i] != null && !urls[i].isEmpty() && urls[i].contains("https")) {
                    mediaSources[ i] = buildMediaSource( urls[i], keys[i], true);
                }
                else{
                    mediaSources[ i] = buildMediaSource(urls[i], keys[i], false);
                }
            }
            concatSource = new ConcatenatingMediaSource(mediaSources);
        }
        return concatSource;
    }

    private MediaSource buildMediaSource(String url, String key, boolean enableCache)
    {
        MediaSource media = null;
        Uri uri = Uri.parse(url);

        // With a custom cache key, cache entries are stored and found under key rather than under
        // the URI.
        if(enableCache)
           media = new ExtractorMediaSource.Factory(cacheFactory)
                .setCustomCacheKey(key)
                .createMediaSource(uri);
        else {
            FileDataSourceFactory fileDataSourceFactory = new FileDataSourceFactory();
            media = new ExtractorMediaSource.Factory(fileDataSourceFactory)
                    .createMediaSource(uri);
        }
        return media;
    }
    private MediaSource buildSubtitleMediaSource(String url, String lng)
    {

        Uri uri = Uri.parse(url);
        Format subsFormat = Format.createTextSampleFormat(null, MimeTypes.APPLICATION_SUBRIP,null, Format.NO_VALUE, Format.NO_VALUE,lng, 0, null);
        return new SingleSampleMediaSource.Factory(cacheFactory).createMediaSource(uri, subsFormat, C.TIME_UNSET);
    }

    /**
     * type is a renderer index into the mapped track info. The method returns one name per track
     * group, taken from the first format in each group. A group without a language gets a
     * one-based label, so an unnamed third group becomes "Track 3". Array positions match the
     * group index that changeLanguage takes.
     */
    public String [] getLanguages(int type){
        if(trackSelector == null)
            return null;

        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if(mappedTrackInfo == null)
            return null;

        String[] languages = null;
        TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(type);


        if (trackGroups != null ) {
            languages = new String[trackGroups.length];
            for (int i = 0; i < trackGroups.length; i++) {
                String strLangName = trackGroups.get(i).getFormat(0).language;
                if((strLangName == null || strLangName.isEmpty()))
                    strLangName = "Track "+ (i+1) ;
                languages[i] = strLangName;
            }
        }
        return languages;
    }


    /**
     * Forces the renderer at type to play track 0 of group index, the same position getLanguages
     * reports. The override is tied to the current track groups, and nothing changes before tracks
     * are mapped.
     */
    public void changeLanguage(int type, int index)
    {
        if( trackSelector == null || trackSelector.getParameters() == null)
            return ;
        // buildUpon starts from the current parameters, so earlier settings such as the height cap
        // are kept.
        DefaultTrackSelector.ParametersBuilder parametersBuilder = trackSelector.getParameters().buildUpon();
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if(mappedTrackInfo == null)
            return;
        if ( mappedTrackInfo.getTrackGroups(type) !=null ) {
            parametersBuilder.setSelectionOverride(type,trackSelector.getCurrentMappedTrackInfo().getTrackGroups(type), new DefaultTrackSelector.SelectionOverride(index, 0));
            trackSelector.setParameters(parametersBuilder.build());
        }
    }

    /**
     * Heights of the tracks in the first group of renderer 0. Returns null until tracks are
     * mapped, and when renderer 0 has no track group.
     */
    public int[] getQualities(){
        if(trackSelector == null)
            return null;
        MappingTrackSelector.MappedTrackInfo mapped = trackSelector.getCurrentMappedTrackInfo();
        if (mapped == null)
            return null;
        int[] qualities;
        // Renderer 0 is read whatever its type, and only its first group is listed.
        TrackGroupArray trackGps = mapped.getTrackGroups(0);
        if (trackGps == null || trackGps.length == 0)
            return null;
        TrackGroup trackGp = trackGps.get(0);
        qualities = new int[trackGp.length];
        for (int i = 0; i < trackGp.length; i++) {
            // height is Format.NO_VALUE when the format does not state one.
            qualities[i] = trackGp.getFormat(i).height;
        }
        return qualities;
    }

    /**
     * maxHeight is in pixels. Width is left unbounded, so passing 480 limits selection to tracks
     * at most 480 pixels tall.
     */
    public void changeQuality(int maxHeight)
    {
        if(trackSelector == null)
            return  ;

        DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();
        // buildUpon keeps the other parameters. A new cap replaces any earlier one, so raising
        // maxHeight lifts an earlier limit.
        parameters = parameters.buildUpon()
                .setMaxVideoSize(Integer.MAX_VALUE, maxHeight)
                .build();

        trackSelector.setParameters(parameters);
    }

    /**
     * Position in milliseconds, or 0 when there is no player.
     */
    public Long getCurrentPosition(){
        if(player != null)
            return player.getCurrentPosition();
        return (long)0;
    }
    /**
     * Position in milliseconds within the current window; does nothing without a player.
     */
    public void seekTo(Long pos)
    {
        if(player != null)
            player.seekTo(pos);
    }

    public PlayerHelper play(){
        if(player != null)
            player.setPlayWhenReady(true);
        return this;
    }

    /**
     * Stops playback without releasing, so a later prepare can reuse the same player.
     */
    public void stopPlayer(){
        if(player != null)
            player.stop();;
    }

    /**
     * Static, so shared by every helper. It is true from construction until destroy, and
     * getInstance and prepare read it to decide whether to build anew.
     */
    private static boolean isAlive = false;
    /**
     * Nulls the selector, so later track calls return early. With isAlive false, prepare creates
     * no new player, and the next getInstance builds a fresh helper.
     */
    public void destroy(){
        isAlive = false ;
        trackSelector =null;
        loadControl =null;
        mediaSource =null;

        if(player != null)
            player.release();
        player = null;
        instance = null;
    }
    /**
     * Leaves instance and isAlive unchanged. prepare rebuilds the HTTP source factory and the
     * player on its next call.
     */
    public void release(){
        defaultHttpDataSourceFactory =null;
        if(mediaSource != null)
            mediaSource.releaseSource(null);

        if(player!= null) {
            // The listener is detached before release so the callback gets no further events from
            // this player.
            player.removeListener(eventListener);
            player.release();
        }
        player = null;

        eventListener = null;
    }

    public void pause(){
        if(player != null)
            player.setPlayWhenReady(false);
    }
    public ExoPlayer getPlayer()
    {
        return this.player;
    }
    public static PlayerHelper getInstance(Context context){
        // A helper torn down for want of a context is not kept
        if(instance == null || !isAlive)
            instance = new PlayerHelper(context);
        return instance;
    }
    /**
     * The cast holds because each player here is created by newSimpleInstance.
     */
    public void setVolume(float vol){
        if(player != null)
            ((SimpleExoPlayer)player).setVolume(vol);
    }
    /**
     * Returns 0 when there is no player, the same as a muted player.
     */
    public float getVolume(){
        if(player != null)
            return ((SimpleExoPlayer)player).getVolume();
        return 0;
    }
    /**
     * The listener from the last prepare, or null before the first prepare and after release.
     */
    public Player.EventListener getListener(){
        return eventListener;
    }

    /**
     * Reads the static flag, so the answer is the same whichever helper is asked.
     */
    public static boolean isAlive(){
        return isAlive;
    }


}
