/* Stand-in for the app's native video engine (libmoviedroid): first skeleton, every reached native with an empty result. */
#include <jni.h>
JNIEXPORT jboolean JNICALL Java_com_dravalor_moviedroid_vimapp_ProjectAdapter_nativeAddEffect(JNIEnv *env, jobject self, jint arrangementId, jint pleId, jstring effectName) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_dravalor_moviedroid_vimapp_ProjectAdapter_nativeAddTransition(JNIEnv *env, jobject self, jint arrangementId, jint pleId1, jint pleId2, jstring transitionName) { return JNI_FALSE; }
JNIEXPORT void JNICALL Java_com_dravalor_moviedroid_vimapp_ProjectAdapter_setContext(JNIEnv *env, jobject self, jobject context) { }
JNIEXPORT jboolean JNICALL Java_com_dravalor_moviedroid_vimapp_ProjectAdapter_nativeInit(JNIEnv *env, jobject self) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_dravalor_moviedroid_vimapp_ProjectAdapter_nativeCreateArrangement(JNIEnv *env, jobject self) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_dravalor_moviedroid_vimapp_ProjectAdapter_nativeRemoveArrangement(JNIEnv *env, jobject self, jint arrangementId) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_dravalor_moviedroid_vimapp_ProjectAdapter_nativeSaveArrangement(JNIEnv *env, jobject self, jint arrangementId, jstring filename) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_dravalor_moviedroid_vimapp_ProjectAdapter_nativeLoadArrangement(JNIEnv *env, jobject self, jstring filename) { return JNI_FALSE; }
JNIEXPORT jlong JNICALL Java_com_dravalor_moviedroid_vimapp_ProjectAdapter_nativeGetEndOfLastObject(JNIEnv *env, jobject self, jint arrangementId, jint streamType) { return 0; }
JNIEXPORT jboolean JNICALL Java_com_dravalor_moviedroid_vimapp_ProjectAdapter_nativeRemovePlaylistEntry(JNIEnv *env, jobject self, jint arrangementId, jint pleId, jboolean closeGap) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_dravalor_moviedroid_vimapp_ProjectAdapter_nativeRemoveEffect(JNIEnv *env, jobject self, jint arrangementId, jint pleId, jint effectId) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_dravalor_moviedroid_vimapp_ProjectAdapter_nativeLoadFile(JNIEnv *env, jobject self, jint arrangementId, jstring filename, jint trackNumber, jlong position) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_dravalor_moviedroid_vimapp_ProjectAdapter_nativeLoadTitle(JNIEnv *env, jobject self, jint arrangementId, jstring filesLocation, jstring titleText, jint trackNumber, jlong position, jlong duration, jstring fontName, jint viewWidth, jint viewHeight, jint fontSize, jint fontColor) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_dravalor_moviedroid_vimapp_ProjectAdapter_nativeMovePlaylistEntry(JNIEnv *env, jobject self, jint arrangementId, jint pleId, jboolean closeGaps, jlong startTime) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_dravalor_moviedroid_vimapp_ProjectAdapter_nativeModifyTitle(JNIEnv *env, jobject self, jint pArrangement, jint pPlaylistEntry, jstring titleText, jstring fontName, jint fontSize, jint fontColor, jint viewWidth, jint viewHeight) { return JNI_FALSE; }
JNIEXPORT jstring JNICALL Java_com_dravalor_moviedroid_vimapp_ProjectAdapter_nativeGetPlaylistEntryTitleText(JNIEnv *env, jobject self, jint arrangementId, jint pleId) { return NULL; }
JNIEXPORT jstring JNICALL Java_com_dravalor_moviedroid_vimapp_ProjectAdapter_nativeGetTitleFontName(JNIEnv *env, jobject self, jint arrangementId, jint pleId) { return NULL; }
JNIEXPORT jint JNICALL Java_com_dravalor_moviedroid_vimapp_ProjectAdapter_nativeGetTitleFontSize(JNIEnv *env, jobject self, jint arrangementId, jint pleId) { return 0; }
JNIEXPORT jint JNICALL Java_com_dravalor_moviedroid_vimapp_ProjectAdapter_nativeGetTitleFontColor(JNIEnv *env, jobject self, jint arrangementId, jint pleId) { return 0; }
JNIEXPORT jobject JNICALL Java_com_dravalor_moviedroid_vimapp_ProjectAdapter_nativeGetReaderForPle(JNIEnv *env, jobject self, jint arrangementId, jint pleId) { return NULL; }
JNIEXPORT jboolean JNICALL Java_com_dravalor_moviedroid_vimapp_ProjectAdapter_nativeTrimPlaylistEntry(JNIEnv *env, jobject self, jint pArrangement, jint pPLE, jint nTrackNumber, jboolean closeCaps, jlong trimTime, jboolean trimEnd) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_dravalor_moviedroid_vimapp_ProjectAdapter_nativeSplitPlaylistEntry(JNIEnv *env, jobject self, jint pArrangement, jint pPLE, jint nTrackNumber, jboolean closeCaps, jlong splitTime) { return JNI_FALSE; }
JNIEXPORT jlong JNICALL Java_com_dravalor_moviedroid_vimapp_ProjectAdapter_nativeGetPlaylistEntryPosition(JNIEnv *env, jobject self, jint iArrangement, jint iPlaylistEntry, jlong position) { return 0; }
JNIEXPORT jboolean JNICALL Java_com_dravalor_moviedroid_vimapp_ProjectAdapter_nativeRemoveTransition(JNIEnv *env, jobject self, jint arrangementId, jint pleId1, jint pleId2) { return JNI_FALSE; }
JNIEXPORT jlong JNICALL Java_com_dravalor_moviedroid_vimapp_PlaylistEntryAdapter_nativeGetStartTime(JNIEnv *env, jobject self, jint id, jint idArrangement) { return 0; }
JNIEXPORT jlong JNICALL Java_com_dravalor_moviedroid_vimapp_PlaylistEntryAdapter_nativeGetEndTime(JNIEnv *env, jobject self, jint id, jint idArrangement) { return 0; }
JNIEXPORT jint JNICALL Java_com_dravalor_moviedroid_vimapp_PlaylistEntryAdapter_nativeGetEffectListSize(JNIEnv *env, jobject self, jint id, jint idArrangement) { return 0; }
JNIEXPORT jobject JNICALL Java_com_dravalor_moviedroid_vimapp_PlaylistEntryAdapter_nativeGetEffect(JNIEnv *env, jobject self, jint id, jint idArrangement, jint idx) { return NULL; }
JNIEXPORT jint JNICALL Java_com_dravalor_moviedroid_vimapp_PlaylistEntryAdapter_nativeGetVideoHeight(JNIEnv *env, jobject self, jint id, jint idArrangement) { return 0; }
JNIEXPORT jint JNICALL Java_com_dravalor_moviedroid_vimapp_PlaylistEntryAdapter_nativeGetVideoWidth(JNIEnv *env, jobject self, jint id, jint idArrangement) { return 0; }
JNIEXPORT jlong JNICALL Java_com_dravalor_moviedroid_vimapp_PlaylistEntryAdapter_nativeGetStartOffset(JNIEnv *env, jobject self, jint id, jint idArrangement) { return 0; }
JNIEXPORT jlong JNICALL Java_com_dravalor_moviedroid_vimapp_PlaylistEntryAdapter_nativeGetMediaStartTime(JNIEnv *env, jobject self, jint id, jint idArrangement) { return 0; }
JNIEXPORT jlong JNICALL Java_com_dravalor_moviedroid_vimapp_PlaylistEntryAdapter_nativeGetMediaEndTime(JNIEnv *env, jobject self, jint id, jint idArrangement) { return 0; }
JNIEXPORT jlong JNICALL Java_com_dravalor_moviedroid_vimapp_PlaylistEntryAdapter_nativeGetMediaDuration(JNIEnv *env, jobject self, jint id, jint idArrangement) { return 0; }
JNIEXPORT jobject JNICALL Java_com_dravalor_moviedroid_vimapp_PlaylistEntryAdapter_nativeGetMixEffect(JNIEnv *env, jobject self, jint id, jint idArrangement, jint majorTypeOrdinal, jint dirOrdinal) { return NULL; }
JNIEXPORT jboolean JNICALL Java_com_dravalor_moviedroid_vimapp_PlaylistEntryAdapter_nativeHasAudio(JNIEnv *env, jobject self, jint id, jint idArrangement) { return JNI_TRUE; }
JNIEXPORT jint JNICALL Java_com_dravalor_moviedroid_vimapp_PlaylistEntryAdapter_nativeGetSpecialType(JNIEnv *env, jobject self, jint id, jint idArrangement) { return 0; }
JNIEXPORT void JNICALL Java_com_dravalor_moviedroid_vimapp_EffectParameterDescAdapter_nativeUsingEffect(JNIEnv *env, jobject self, jlong nativeEffectAdress) { }
JNIEXPORT void JNICALL Java_com_dravalor_moviedroid_vimapp_EffectParameterDescAdapter_nativeEndUsingEffect(JNIEnv *env, jobject self, jlong nativeEffectAdress) { }
JNIEXPORT jdouble JNICALL Java_com_dravalor_moviedroid_vimapp_EffectParameterDescAdapter_nativeGetCurrentValueDouble(JNIEnv *env, jobject self, jlong nativeEffectAdress, jint paramID) { return 0; }
JNIEXPORT jfloat JNICALL Java_com_dravalor_moviedroid_vimapp_EffectParameterDescAdapter_nativeGetCurrentValueFloat(JNIEnv *env, jobject self, jlong nativeEffectAdress, jint paramID) { return 0; }
JNIEXPORT jint JNICALL Java_com_dravalor_moviedroid_vimapp_EffectParameterDescAdapter_nativeGetCurrentValueInt(JNIEnv *env, jobject self, jlong nativeEffectAdress, jint paramID) { return 0; }
JNIEXPORT jlong JNICALL Java_com_dravalor_moviedroid_vimapp_EffectParameterDescAdapter_nativeGetCurrentValueLong(JNIEnv *env, jobject self, jlong nativeEffectAdress, jint paramID) { return 0; }
JNIEXPORT void JNICALL Java_com_dravalor_moviedroid_vimapp_EffectParameterDescAdapter_nativeSetCurrentValueInt(JNIEnv *env, jobject self, jlong nativeEffectAdress, jint paramID, jint value) { }
JNIEXPORT void JNICALL Java_com_dravalor_moviedroid_vimapp_EffectParameterDescAdapter_nativeSetCurrentValueFloat(JNIEnv *env, jobject self, jlong nativeEffectAdress, jint paramID, jfloat value) { }
JNIEXPORT void JNICALL Java_com_dravalor_moviedroid_vimapp_EffectParameterDescAdapter_nativeSetCurrentValueDouble(JNIEnv *env, jobject self, jlong nativeEffectAdress, jint paramID, jdouble value) { }
JNIEXPORT void JNICALL Java_com_dravalor_moviedroid_vimapp_EffectParameterDescAdapter_nativeSetCurrentValueLong(JNIEnv *env, jobject self, jlong nativeEffectAdress, jint paramID, jlong value) { }
JNIEXPORT jboolean JNICALL Java_com_dravalor_moviedroid_vimapp_EffectDescriptionStorage_nativeAddParameterFloat(JNIEnv *env, jclass cls, jint pthis, jint paramID, jfloat rangeMin, jfloat rangeMax, jfloat defaultValue, jfloat neutralValue, jfloat currentValue, jstring name) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_dravalor_moviedroid_vimapp_EffectDescriptionStorage_nativeAddParameterDouble(JNIEnv *env, jclass cls, jint pthis, jint paramID, jdouble rangeMin, jdouble rangeMax, jdouble defaultValue, jdouble neutralValue, jdouble currentValue, jstring name) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_dravalor_moviedroid_vimapp_EffectDescriptionStorage_nativeAddParameterInt(JNIEnv *env, jclass cls, jint pthis, jint paramID, jint rangeMin, jint rangeMax, jint defaultValue, jint neutralValue, jint currentValue, jstring name) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_dravalor_moviedroid_vimapp_EffectDescriptionStorage_nativeAddParameterLong(JNIEnv *env, jclass cls, jint pthis, jint paramID, jlong rangeMin, jlong rangeMax, jlong defaultValue, jlong neutralValue, jlong currentValue, jstring name) { return JNI_TRUE; }
JNIEXPORT void JNICALL Java_com_dravalor_moviedroid_vimapp_EffectDescriptionStorage_nativeEffectDescriptionComplete(JNIEnv *env, jclass cls, jint pthis) { }
JNIEXPORT void JNICALL Java_com_dravalor_moviedroid_vimapp_MixCalculator_nativeBeginGetSample(JNIEnv *env, jobject self, jint audioEntryAdress, jint majorType) { }
JNIEXPORT void JNICALL Java_com_dravalor_moviedroid_vimapp_MixCalculator_nativeEndGetSample(JNIEnv *env, jobject self, jint audioEntryAdress, jint majorType) { }
JNIEXPORT jobject JNICALL Java_com_dravalor_moviedroid_vimapp_AbstractMixCalculator_nativeCreateMixListEntry(JNIEnv *env, jobject self, jint resNativeArrangement, jobject pool, jlong usec, jint type) { return NULL; }
JNIEXPORT void JNICALL Java_com_dravalor_moviedroid_vimapp_MixListEntryAdapter_nativeDeleteMixList(JNIEnv *env, jobject self, jint mixList) { }
JNIEXPORT void JNICALL Java_com_dravalor_moviedroid_vimapp_VimappLogger_nativeSetLevel(JNIEnv *env, jclass cls, jint level) { }
JNIEXPORT jint JNICALL Java_com_dravalor_moviedroid_vimapp_Resampler_nativeCreateResampler(JNIEnv *env, jobject self, jint inputRate, jint outputRate, jint channelsIn, jint channelsOut, jint bitsPerSampleIn, jint bitsPerSampleOut) { return 0; }
JNIEXPORT void JNICALL Java_com_dravalor_moviedroid_vimapp_Resampler_nativeDeleteResampler(JNIEnv *env, jobject self, jint resampler) { }
JNIEXPORT jint JNICALL Java_com_dravalor_moviedroid_vimapp_Resampler_nativeGetOutBufferSize(JNIEnv *env, jobject self, jint resampler, jint inputSampleCount) { return 0; }
JNIEXPORT jint JNICALL Java_com_dravalor_moviedroid_vimapp_Resampler_nativeResample(JNIEnv *env, jobject self, jint resampler, jbyteArray input, jbyteArray output, jint inputSampleCount) { return 0; }
JNIEXPORT jlong JNICALL Java_com_dravalor_moviedroid_framebuffer_NativeFrameBuffer_nativeCreateInstance(JNIEnv *env, jobject self, jint w, jint h) { return 0; }
JNIEXPORT void JNICALL Java_com_dravalor_moviedroid_framebuffer_NativeFrameBuffer_nativeDispose(JNIEnv *env, jobject self, jlong p) { }
JNIEXPORT void JNICALL Java_com_dravalor_moviedroid_framebuffer_NativeFrameBuffer_nativeBind(JNIEnv *env, jobject self, jlong p, jint i) { }
JNIEXPORT void JNICALL Java_com_dravalor_moviedroid_framebuffer_NativeFrameBuffer_nativeCreate(JNIEnv *env, jobject self, jlong p) { }
JNIEXPORT jint JNICALL Java_com_dravalor_moviedroid_framebuffer_NativeFrameBuffer_nativeGetTextureID(JNIEnv *env, jobject self, jlong p) { return 0; }
JNIEXPORT jint JNICALL Java_com_dravalor_moviedroid_framebuffer_NativeFrameBuffer_nativeGetMemSize(JNIEnv *env, jobject self, jlong p) { return 0; }
JNIEXPORT void JNICALL Java_com_dravalor_moviedroid_framebuffer_NativeFrameBuffer_nativeBindAsTarget(JNIEnv *env, jobject self, jlong p) { }
JNIEXPORT jdouble JNICALL Java_com_dravalor_android_moviedroid_vimapp_effects_audio_VolumeEffect_nativeGetMaxVolumeValue(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT jdouble JNICALL Java_com_dravalor_android_moviedroid_vimapp_effects_audio_VolumeEffect_nativeGetVolumeFromdB(JNIEnv *env, jclass cls, jdouble dB) { return 0; }
JNIEXPORT jdouble JNICALL Java_com_dravalor_android_moviedroid_vimapp_effects_audio_VolumeEffect_nativeValueTodB(JNIEnv *env, jclass cls, jdouble value) { return 0; }
JNIEXPORT jdouble JNICALL Java_com_dravalor_android_moviedroid_vimapp_effects_audio_VolumeEffect_nativedBToValue(JNIEnv *env, jclass cls, jdouble dB) { return 0; }
JNIEXPORT void JNICALL Java_com_dravalor_android_moviedroid_vimapp_effects_audio_AudioEffectCalculator_nativeSetVolumeToBuffer(JNIEnv *env, jclass cls, jbyteArray buffer, jint dataLength, jdouble volume) { }
JNIEXPORT void JNICALL Java_com_dravalor_android_audio_render_AudioRenderEngine_nativeMixSamples(JNIEnv *env, jobject self, jbyteArray dst, jbyteArray src, jint len) { }
JNIEXPORT jint JNICALL Java_com_dravalor_android_audio_transition_AudioTransitionCalculator_nativeCalcCrossfade(JNIEnv *env, jclass cls, jbyteArray inBuffer1, jlong usedLength1, jbyteArray inBuffer2, jlong usedLength2, jbyteArray outBuffer, jlong outBufferLength, jlong position, jlong length, jint sampleRate, jint bitsPerSample, jint channels) { return 0; }
JNIEXPORT jlong JNICALL Java_com_dravalor_android_moviedroid_vimapp_streams_NativeTitleStream_nativeCreateStream(JNIEnv *env, jobject self, jstring filename) { return 0; }
JNIEXPORT jint JNICALL Java_com_dravalor_android_moviedroid_vimapp_streams_NativeTitleStream_nativeGetSample(JNIEnv *env, jobject self, jlong nativeId, jint width, jint height, jobject lock) { return 0; }
JNIEXPORT void JNICALL Java_com_dravalor_android_moviedroid_vimapp_streams_NativeTitleStream_nativeFlush(JNIEnv *env, jobject self, jlong nativeId) { }
JNIEXPORT void JNICALL Java_com_dravalor_android_moviedroid_vimapp_streams_NativeTitleStream_nativeDeleteStream(JNIEnv *env, jobject self, jlong nativeId) { }
JNIEXPORT jboolean JNICALL Java_com_dravalor_android_moviedroid_vimapp_streams_NativeTitleStream_nativeCalcTextSize(JNIEnv *env, jobject self, jlong nativeID, jint width, jint height) { return JNI_TRUE; }
JNIEXPORT jint JNICALL Java_com_dravalor_android_moviedroid_vimapp_streams_NativeTitleStream_nativeGetBitmapWidth(JNIEnv *env, jobject self, jlong nativeId) { return 0; }
JNIEXPORT jint JNICALL Java_com_dravalor_android_moviedroid_vimapp_streams_NativeTitleStream_nativeGetBitmapHeight(JNIEnv *env, jobject self, jlong nativeId) { return 0; }
JNIEXPORT jboolean JNICALL Java_com_dravalor_android_moviedroid_vimapp_streams_NativeTitleStream_nativeSetConfiguration(JNIEnv *env, jobject self, jlong nativeId, jstring title, jstring fontname, jint fontSize, jint color, jint viewwidth, jint viewheight) { return JNI_TRUE; }
