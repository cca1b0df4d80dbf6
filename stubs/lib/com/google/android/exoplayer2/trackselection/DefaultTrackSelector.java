// Stand-in for ExoPlayer's DefaultTrackSelector: each part has a single track, so parameters choose nothing.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

public final class DefaultTrackSelector extends MappingTrackSelector {
    private Parameters parameters = new Parameters();

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }

    public Parameters getParameters() {
        return parameters;
    }

    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }

    public static final class Parameters {
        public ParametersBuilder buildUpon() {
            return new ParametersBuilder();
        }
    }

    public static final class ParametersBuilder {
        /**
         * Overrides and size limits are dropped and build returns default parameters, where
         * ExoPlayer's builder keeps them.
         */
        public ParametersBuilder setSelectionOverride(int rendererIndex, TrackGroupArray groups,
                SelectionOverride override) {
            return this;
        }

        public ParametersBuilder setMaxVideoSize(int maxVideoWidth, int maxVideoHeight) {
            return this;
        }

        public Parameters build() {
            return new Parameters();
        }
    }

    public static final class SelectionOverride {
        public SelectionOverride(int groupIndex, int... tracks) {
        }
    }
}
