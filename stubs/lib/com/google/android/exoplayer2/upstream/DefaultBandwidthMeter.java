// Stand-in for ExoPlayer's DefaultBandwidthMeter (nothing in the stand-in adapts to bandwidth).
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {
}
