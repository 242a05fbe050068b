/*
 * Computes trading price levels from a bar's high, low and close: classic, Camarilla and Woodie
 * pivots, plus Fibonacci levels from a high and low range. Each method writes its levels into the
 * shared fields and returns only the pivot or the range, so callers in the package read the levels
 * from the fields after the call. Each method overwrites only some fields, so the rest keep values
 * from earlier calls, or null before any call, since the fields are boxed Doubles.
 */
package com.aldedor.cryptoertalk.tools;

public class Formulas {
    Double differenceValue, pivotValue, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14, s1, s2, s3, s4, r1, r2, r3, r4;

    public Formulas() {
    }

    public double calculatePivot(double high, double low, double close) {
        // Example: high 110, low 90, close 100 give pivot 100, S1 90, S2 80, S3 70, R1 110, R2 120
        // and R3 130.
        pivotValue = (high + low + close) / 3;
        s1 = (pivotValue * 2 - high);
        s2 = (pivotValue - (high - low));
        s3 = (low - 2 * (high - pivotValue));
        r1 = (pivotValue * 2 - low);
        r2 = (pivotValue + (high - low));
        r3 = (high + 2 * (pivotValue - low));
        // Levels are printed to standard output as well as stored.
        System.out.println("Pivot " + pivotValue + " S1 " + s1 + " S2 = " + s2 + " S3 = " + s3);
        return pivotValue;
    }

    public double calculateFibonacciUp(double high, double low) {
        // Levels are measured down from the high. With high 110 and low 90 the range is 20, so p1
        // is 105.28 and p4 is 97.64, while p8 to p13 lie above the high; p14 is not set.
        differenceValue = high - low;
        p1 = high - 0.236 * differenceValue;
        p2 = high - 0.382 * differenceValue;
        p3 = high - 0.500 * differenceValue;
        p4 = high - 0.618 * differenceValue;
        p5 = high - 0.764 * differenceValue;
        p6 = high - 0.886 * differenceValue;
        p7 = high - 1.272 * differenceValue;
        p8 = high + 2.618 * differenceValue;
        p9 = high + 2.000 * differenceValue;
        p10 = high + 1.618 * differenceValue;
        p11 = high + 1.272 * differenceValue;
        p12 = high + 1.000 * differenceValue;
        p13 = high + 0.618 * differenceValue;
        return differenceValue;
    }

    public double calculateFibonacciDown(double high, double low) {
        differenceValue = high - low;
        // This mirrors the method above with levels measured up from the low, so p8 to p13 fall
        // below the low.
        p1 = low + 1.272 * differenceValue;
        p2 = low + 0.886 * differenceValue;
        p3 = low + 0.764 * differenceValue;
        p4 = low + 0.618 * differenceValue;
        p5 = low + 0.500 * differenceValue;
        p6 = low + 0.382 * differenceValue;
        p7 = low + 0.236 * differenceValue;
        p8 = low - 0.618 * differenceValue;
        p9 = low - 1.000 * differenceValue;
        p10 = low - 1.272 * differenceValue;
        p11 = low - 1.618 * differenceValue;
        p12 = low - 2.000 * differenceValue;
        p13 = low - 2.618 * differenceValue;
        return differenceValue;
    }

    public double calculateCamarilla(double h, double l, double c) {

        // Levels are centred on the close rather than the pivot. With h 110, l 90 and c 100, range
        // times 1.1 is 22, giving R1 101.83, R2 103.67, R3 105.5, R4 111, and S levels mirrored
        // below.
        pivotValue = (h + l + c) / 3;
        r1 = c + ((h - l) * 1.1) / 12;
        r2 = c + ((h - l) * 1.1) / 6;
        r3 = c + ((h - l) * 1.1) / 4;
        r4 = c + ((h - l) * 1.1) / 2;

        s1 = c - ((h - l) * 1.1) / 12;
        s2 = c - ((h - l) * 1.1) / 6;
        s3 = c - ((h - l) * 1.1) / 4;
        s4 = c - ((h - l) * 1.1) / 2;

        System.out.println("Camarilla: Pivot " + pivotValue + " S1 " + s1 + " S2 = " + s2 + " S3 = " + s3 + " S4 = " + s4);
        return pivotValue;
    }

    public double calculateWoodie(double h, double l, double c) {

        // The close counts twice here. With h 110, l 90 and c 100 the pivot is 100, R1 is 110, R2
        // is 120, S1 is 90 and S2 is 80, while R3 and S3 keep earlier values.
        pivotValue = (h + l + (2 * c)) / 4;
        r1 = (2 * pivotValue) - l;
        r2 = pivotValue + (h - l);

        s1 = (2 * pivotValue) - h;
        s2 = pivotValue - (h - l);

        System.out.println("Woodie: Pivot " + pivotValue + " S1 " + s1 + " S2 = " + s2);
        return pivotValue;
    }
}
