/*
 * Static helpers that switch RTC, video and preview on the NIM AVChatManager on and off, and set
 * call parameters from HHConfig. setting enables RTC and video, applies parameters, installs a
 * camera capturer, starts the preview and returns that capturer. multiSetting runs setting without
 * server recording, then adds multi-mode role and speaker reporting. close undoes enableEngine
 * completely, while closeVideo and hangup stop only preview and video and leave RTC on;
 * resumeVideo reverses closeVideo. Most helpers catch and log exceptions, but setting and
 * multiSetting let them propagate.
 */
package com.galmenix.android.sdk.nim;

import android.util.Log;

import com.galmenix.android.sdk.config.HHConfig;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;
import com.netease.nimlib.sdk.avchat.video.AVChatCameraCapturer;
import com.netease.nimlib.sdk.avchat.video.AVChatVideoCapturerFactory;
import com.orhanobut.logger.Logger;

/**
 * 视频音视频通道设置
 */
public final class VideoSetting {
    private VideoSetting() {
    }

    public static void disableRtc() {
        try {
            AVChatManager.getInstance().disableRtc();
        } catch (Exception exception) {
            Logger.e(exception.toString());
        }
    }

    public static void enableEngine() {
        try {
            AVChatManager.getInstance().enableRtc();
            AVChatManager.getInstance().enableVideo();
            AVChatManager.getInstance().startVideoPreview();
        } catch (Exception exception) {
            Logger.e(exception.toString());
        }
    }

    public static AVChatCameraCapturer multiSetting() {
        AVChatCameraCapturer result = setting(false);
        // These are set after setting returns, so they are applied on top of the parameter set
        // already in place.
        AVChatManager.getInstance().setParameter(AVChatParameters.KEY_SESSION_MULTI_MODE_USER_ROLE, 0);
        AVChatManager.getInstance().setParameter(AVChatParameters.KEY_AUDIO_REPORT_SPEAKER, true);
        return result;
    }

    public static AVChatCameraCapturer setting(boolean enableRecord) {
        if (!enableRecord) {
            Log.e("AvChatSetting", "close");
        }
        AVChatManager.getInstance().enableRtc();
        AVChatManager.getInstance().enableVideo();
        // Parameters are applied after RTC and video are enabled and before the capturer is
        // installed.
        videoParameters(enableRecord);
        //网络质量调节策略，用于弱网环境
        AVChatManager.getInstance().setVideoQualityStrategy(1);

        // 创建相机视频采集器
        AVChatCameraCapturer mVideoCapturer = AVChatVideoCapturerFactory.createCameraPolicyCapturer(HHConfig.VIDEO_DEFAULT_FRONT_CAMERA);
        // 设置相机视频采集器
        AVChatManager.getInstance().setupVideoCapturer(mVideoCapturer);

        // 开启视频预览
        AVChatManager.getInstance().startVideoPreview();

        //filter local render frame
        if (HHConfig.localRenderRotation > 0) {
            AVChatManager.getInstance().setParameter(AVChatParameters.KEY_VIDEO_FRAME_FILTER, true);
        }
        return mVideoCapturer;
    }

    private static void videoParameters(boolean enableRecord) {
        try {
            AVChatParameters parameters = new AVChatParameters();
            parameters.setBoolean(AVChatParameters.KEY_VIDEO_ROTATE_IN_RENDING, HHConfig.enableVideoRotateInRending);
            parameters.set(AVChatParameters.KEY_DEVICE_DEFAULT_ROTATION, HHConfig.deviceDefaultRotation);//设置视频旋转和摄像头翻转。
            // Server audio and video recording both follow enableRecord, and a record mode is set
            // only when recording is on.
            parameters.set(AVChatParameters.KEY_SERVER_AUDIO_RECORD, enableRecord);
            if (enableRecord) {
                parameters.set(AVChatParameters.KEY_SERVER_RECORD_MODE, 0);
            }
            parameters.set(AVChatParameters.KEY_SERVER_VIDEO_RECORD, enableRecord);
            parameters.set(AVChatParameters.KEY_VIDEO_FPS_REPORTED, true);
            parameters.set(AVChatParameters.KEY_AUDIO_HIGH_QUALITY, false);
            // forRobotSetting adds its audio keys to this same object in place, so one
            // setParameters call applies everything; its return value is not used.
            forRobotSetting(parameters);
            AVChatManager.getInstance().setParameters(parameters);
        } catch (Exception e) {
            Logger.e(e.toString());
        }
    }

    private static AVChatParameters forRobotSetting(AVChatParameters parameters) {
        try {
            if (HHConfig.enableHighQualityMusic) {
                // The channel profile is set directly on the manager rather than through the
                // parameters object.
                AVChatManager.getInstance().setChannelProfile(1);
            }
            if (HHConfig.useSampleRate16K_HZ) {
                parameters.setInteger(AVChatParameters.Key.createSpecializedKey("key_audio_capture_default_sample_rate"),
                        16000);
            }
            // If both sample-rate flags are set, this later write wins and the rate is 48000.
            if (HHConfig.useSampleRate48K_HZ) {
                parameters.setInteger(AVChatParameters.Key.createSpecializedKey("key_audio_capture_default_sample_rate"),
                        48000);
            }
            // The echo canceler uses the SDK's built-in priority mode when enabled, and is
            // disabled otherwise.
            parameters.set(AVChatParameters.KEY_AUDIO_EFFECT_ACOUSTIC_ECHO_CANCELER,
                    HHConfig.enableEffectAcousticEchoCanceler
                            ? "audio_effect_mode_sdk_builtin_priority"
                            : "audio_effect_mode_disable");
        } catch (Exception error) {
            Logger.e(error.getMessage());
        }
        return parameters;
    }

    public static void close() {
        try {
            AVChatManager.getInstance().stopVideoPreview();
            AVChatManager.getInstance().disableVideo();
            AVChatManager.getInstance().disableRtc();
        } catch (Exception exception) {
            Logger.e(exception.toString());
        }
    }

    public static void hangup() {
        // Hanging up only stops the preview and video; RTC stays enabled until close or
        // disableRtc.
        closeVideo();
    }

    public static void closeVideo() {
        try {
            AVChatManager.getInstance().stopVideoPreview();
            AVChatManager.getInstance().disableVideo();
        } catch (Exception exception) {
            Logger.e(exception.toString());
        }
    }

    public static void resumeVideo() {
        try {
            AVChatManager.getInstance().enableVideo();
            AVChatManager.getInstance().startVideoPreview();
            // If local video was muted, it is unmuted after preview restarts.
            if (AVChatManager.getInstance().isLocalVideoMuted()) {
                AVChatManager.getInstance().muteLocalVideo(false);
            }
        } catch (Exception exception) {
            Logger.e(exception.toString());
        }
    }

    public static final byte COMMAND_CONNECTING = 70;

}
