package com.belnevel.mediaapp;

import androidx.media3.exoplayer.dash.manifest.DashManifestParser;

/**
 * Parser given to the DASH media source of live manifest streams.
 */
@androidx.media3.common.util.UnstableApi
class LiveDashManifestParser extends DashManifestParser {
}
