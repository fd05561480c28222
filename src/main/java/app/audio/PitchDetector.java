/*
 * Estimates a fundamental frequency from a window of samples. It computes normalized
 * autocorrelation for every lag covering the configured note range plus one lag on each side, then
 * takes the strongest lag and refines it by parabolic interpolation. It then tries to divide the
 * period by whole numbers so that a sub-octave is not reported. The result is sampleRate divided
 * by the period, or 0 when no positive period is found.
 */
package app.audio;

import java.util.HashMap;

import guitar.tuning.Note;

public class PitchDetector {
    double sampleRate;
    private Note lowFrequency;
    private Note highFrequency;

    public PitchDetector(double sampleRate, Note lowFrequency, Note highFrequency) {
        this.sampleRate = sampleRate;
        this.lowFrequency = lowFrequency;
        this.highFrequency = highFrequency;
    }

    // Normalized autocorrelation over the lags between the high and low note periods.
    public double detectPitch(double[] window) {
        int windowSize = window.length;
        double minFreq = lowFrequency.getFrequency();
        double maxFreq = highFrequency.getFrequency();
        // Example: sampleRate 44100 with maxFreq 4410 gives minLag (int)(10 - 1) = 9, and minFreq
        // 55 gives maxLag (int)(801.8 + 1) = 802. The window must be longer than maxLag + 1 so
        // that every lag has overlapping samples.
        int minLag = (int)(sampleRate / maxFreq - 1);
        int maxLag = (int)(sampleRate / minFreq + 1);

        HashMap<Integer, Double> correlations = new HashMap<>();

        // Lags one beyond each end are stored so the code below can read neighbours at peakLag - 1
        // and peakLag + 1 for the interpolation.
        for (int l = minLag - 1; l <= maxLag + 1; l++) {
            double sum = 0;
            double div1 = 0;
            double div2 = 0;

            for (int i = 0; i < windowSize - l; i++) {
                double a = window[i];
                double b = window[i + l];
                sum += a * b;
                div1 += a * a;
                div2 += b * b;

            }
            double r = sum / Math.sqrt(div1 * div2);
            correlations.put(l, r);
        }

        int peakLag = minLag;
        // Only lags from minLag to maxLag can win. A later lag replaces the peak only if it is
        // strictly larger, so ties keep the shortest lag.
        for (int i = minLag; i <= maxLag; i++) {
            if (correlations.get(i) > correlations.get(peakLag)) {
                peakLag = i;
            }
        }

        if (correlations.get(peakLag) < correlations.get(peakLag - 1) &&
                correlations.get(peakLag) < correlations.get(peakLag + 1)) {
            return 0;
        }

        // Example: neighbours of 0.8 and 0.9 around a peak of 1.0 shift the lag by 0.5 * 0.1 /
        // 0.3, about 0.17, toward the stronger neighbour.
        double r0m1 = correlations.get(peakLag - 1);
        double r0 = correlations.get(peakLag);
        double r0p1 = correlations.get(peakLag + 1);
        // Parabolic interpolation around the peak lag.
        double interpolatedLag = peakLag + 0.5 * (r0p1 - r0m1) / ((2 * r0) - r0m1 - r0p1);

        // peakLag / minLag is the largest whole number the period can be divided by without
        // dropping below minLag. For each candidate divisor d, the rounded lags at m/d of the
        // period must all keep at least 90% of the peak correlation; otherwise d - 1 is tried. d =
        // 1 has no checks, so the loop always ends. Example: peakLag 200 with minLag 50 tries d =
        // 4 by checking lags 50, 100 and 150; if all pass, the period becomes about 50.
        int divisor = peakLag / minLag;
        double period = interpolatedLag;
        boolean validMax = false;

        while (!validMax && divisor >= 1) {

            validMax = true;
            for (int m = 1; m < divisor; m++) {
                int multipleLag = (int)(0.5 + m * period / divisor);
                // Lags with no stored correlation are skipped rather than counted as failures.
                if (correlations.get(multipleLag) != null &&  correlations.get(multipleLag) < correlations.get(peakLag) * 0.90) {
                    validMax = false;
                }
            }

            if (validMax)
            {
                period = period / divisor;
            } else {
                divisor -= 1;
            }
        }

        double result;

        if (period > 0) {
            result = sampleRate / period;
        } else {
            result = 0;
        }

        return result;
    }
}
