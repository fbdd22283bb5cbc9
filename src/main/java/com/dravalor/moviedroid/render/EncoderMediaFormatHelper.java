/*
 * Builds encoder output formats for a CamcorderProfile quality constant. Video is AVC, sized from
 * the device's profile for that quality, or from fixed defaults when there is no profile or the
 * profile is 480p. Its bitrate comes from the profile, a device-specific override or a per-quality
 * default, with an I-frame interval of 1 and the export frame rate. Audio is always AAC-LC at 48
 * kHz stereo, using the profile's audio bitrate or 128 kbps.
 */
package com.dravalor.moviedroid.render;

import android.media.CamcorderProfile;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.dravalor.android.codec.helper.MXMediaFormat;
import com.dravalor.android.logging.Debug;
import com.dravalor.android.moviedroid.VideoConstants;
import com.dravalor.android.utilities.DeviceCompat;

public class EncoderMediaFormatHelper {
    private static final String TAG = EncoderMediaFormatHelper.class.getSimpleName();

    public static MXMediaFormat getVideoFormat(int quality) {
        CamcorderProfile camcorderProfile = getCamcorderProfile(quality);
        MXMediaFormat format;
        // A 480p profile is not used for the size; the default branch gives 848x480 instead.
        if (camcorderProfile != null && camcorderProfile.quality != CamcorderProfile.QUALITY_480P) {
            MediaFormat f = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, camcorderProfile.videoFrameWidth, camcorderProfile.videoFrameHeight);
            format = new MXMediaFormat(f, "VideoConf");
        } else {
            format = getDefaultVideoFormat(quality);
        }

        if (camcorderProfile != null && camcorderProfile.videoBitRate != 0) {
            // On a Galaxy S4, a 720p profile's bitrate is replaced by 6,000,000.
            if (DeviceCompat.isSamsungGalaxyS4() && camcorderProfile.quality == CamcorderProfile.QUALITY_720P) {
                format.setBitRate(6000000);
            } else {
                format.setBitRate(camcorderProfile.videoBitRate);
            }
        } else {
            // Example: QUALITY_1080P on a device without that profile gives 1920x1080 at
            // 12,000,000.
            format.setBitRate(getDefaultBitrate(quality));
        }

        // The profile may be null here and is passed on unchanged.
        final double frameRate = VideoConstants.getExportFrameRate(camcorderProfile).asDouble();
        format.setIFrameInterval(1);
        format.setFrameRate((float) frameRate);

        return format;
    }

    public static MXMediaFormat getAudioFormat(int quality) {
        CamcorderProfile camcorderProfile = getCamcorderProfile(quality);
        MediaFormat audio = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 48000, 2);
        MXMediaFormat format = new MXMediaFormat(audio, "AudioConf");

        format.setAACProfile(MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        if (camcorderProfile != null && camcorderProfile.audioBitRate != 0) {
            format.setBitRate(camcorderProfile.audioBitRate);
        } else {
            format.setBitRate(128000);
        }

        return format;
    }

    private static MXMediaFormat getDefaultVideoFormat(int quality) {
        MXMediaFormat format;
        switch (quality) {
            case CamcorderProfile.QUALITY_720P:
                format = new MXMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720), "VideoConf");
                break;
            case CamcorderProfile.QUALITY_1080P:
                format = new MXMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080), "VideoConf");
                break;
            default:
                format = new MXMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 848, 480), "VideoConf");
                break;

        }
        return format;
    }

    private static int getDefaultBitrate(int quality) {
        switch (quality) {
            case CamcorderProfile.QUALITY_720P:
                return 7000000;
            case CamcorderProfile.QUALITY_1080P:
                return 12000000;
            default:
                return 3000000;
        }
    }

    private static CamcorderProfile getCamcorderProfile(int quality) {
        CamcorderProfile cp = null;
        try {
            // The profile is fetched only if hasProfile reports it, and any exception is logged
            // and turned into null so callers fall back to defaults.
            if (CamcorderProfile.hasProfile(quality)) {
                cp = CamcorderProfile.get(quality);
            }
        } catch (Exception e) {
            Debug.w(TAG, e);
        }

        return cp;
    }
}
