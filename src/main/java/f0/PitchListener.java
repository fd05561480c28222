package f0;

/**
 * Receives each detected frequency from app.audio.PitchRecorder, on the recorder's thread.
 */
public interface PitchListener {
    /** frequency in Hz; 0 or less means no pitch was found. */
    void onPitch(double frequency);
}
