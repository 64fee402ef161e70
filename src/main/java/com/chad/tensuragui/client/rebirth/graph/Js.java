/*
 * Reproduces JavaScript numeric and string behaviour in Java so computed values and formatted text
 * match what a JS engine would give: rounding, hypotenuse, min and max over collections,
 * truthiness, sign, whitespace trimming and number-to-string formatting. Every method is an
 * independent static helper with no shared state.
 */
package com.chad.tensuragui.client.rebirth.graph;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collection;

/**
 * JS 표준 의미를 따르는 수치/문자열 원시 함수.
 */
final class Js {

    private Js() {
    }

    /**
     * Math.round — 0.5는 양의 방향으로. NaN/∞는 그대로.
     **/
    static double round(double x) {
        if (Double.isNaN(x) || Double.isInfinite(x)) {
            return x;
        }
        // Example: 2.5 gives ceil 3, and 2.5 is not below 2.5, so 3; -2.5 gives -2 the same way;
        // 2.4 gives ceil 3, 2.5 exceeds 2.4, so 2.
        double f = Math.ceil(x);
        if (f - 0.5 > x) {
            f -= 1;
        }
        return f;
    }

    /**
     * Math.hypot(a, b) — 최댓값으로 정규화한 보상 합산. ∞ 우선, 그다음 NaN.
     **/
    static double hypot(double a, double b) {
        boolean anyNaN = false;
        double max = 0;
        if (Double.isNaN(a)) {
            anyNaN = true;
        } else {
            double av = Math.abs(a);
            if (av > max) {
                max = av;
            }
        }
        if (Double.isNaN(b)) {
            anyNaN = true;
        } else {
            double av = Math.abs(b);
            if (av > max) {
                max = av;
            }
        }
        // Checking infinity before NaN makes hypot(∞, NaN) return ∞.
        if (max == Double.POSITIVE_INFINITY) {
            return Double.POSITIVE_INFINITY;
        }
        if (anyNaN) {
            return Double.NaN;
        }
        if (max == 0) {
            return 0;
        }
        // Kahan compensated sum over the squares scaled by the larger magnitude, which keeps them
        // from overflowing or underflowing. Example hypot(3, 4): max 4, sum 0.5625 + 1 = 1.5625,
        // square root 1.25, times 4 gives 5.
        double sum = 0, c = 0;
        {
            double y = (a / max) * (a / max) - c, t = sum + y;
            c = (t - sum) - y;
            sum = t;
        }
        {
            double y = (b / max) * (b / max) - c, t = sum + y;
            c = (t - sum) - y;
            sum = t;
        }
        return Math.sqrt(sum) * max;
    }

    static double max(double[] xs) {
        // Empty input gives negative infinity, and Math.max makes any NaN element give NaN.
        double m = Double.NEGATIVE_INFINITY;
        for (double x : xs) {
            m = Math.max(m, x);
        }
        return m;
    }

    static double max(Collection<Double> xs) {
        double m = Double.NEGATIVE_INFINITY;
        for (double x : xs) {
            m = Math.max(m, x);
        }
        return m;
    }

    static double min(Collection<Double> xs) {
        // Empty input gives positive infinity.
        double m = Double.POSITIVE_INFINITY;
        for (double x : xs) {
            m = Math.min(m, x);
        }
        return m;
    }

    /**
     * JS truthy 판정 — null/0/NaN은 거짓.
     **/
    static boolean truthy(Double x) {
        // -0.0 also counts as false since it equals 0.
        return x != null && x != 0 && !x.isNaN();
    }

    /**
     * Math.sign — NaN은 0.
     **/
    static int sign(double x) {
        // Both comparisons fail for NaN and for -0.0, so each gives 0.
        return x > 0 ? 1 : x < 0 ? -1 : 0;
    }

    /**
     * ECMAScript WhiteSpace+LineTerminator 집합.
     **/
    static boolean isSpace(char c) {
        return (c >= 0x09 && c <= 0x0D) || c == 0x20 || c == 0xA0 || c == 0x1680
                || (c >= 0x2000 && c <= 0x200A) || c == 0x2028 || c == 0x2029
                || c == 0x202F || c == 0x205F || c == 0x3000 || c == 0xFEFF;
    }

    /**
     * ECMAScript String.prototype.trim.
     **/
    static String trim(String s) {
        int b = 0, e = s.length();
        // A string made only of whitespace yields "".
        while (b < e && isSpace(s.charAt(b))) {
            b++;
        }
        while (e > b && isSpace(s.charAt(e - 1))) {
            e--;
        }
        return s.substring(b, e);
    }

    static String trimEnd(String s) {
        int e = s.length();
        // Same whitespace set as trim, applied to the right end only.
        while (e > 0 && isSpace(s.charAt(e - 1))) {
            e--;
        }
        return s.substring(0, e);
    }

    /**
     * toFixed(digits) — HALF_UP 반올림.
     **/
    static String toFixed(double value, int digits) {
        if (Double.isNaN(value)) {
            return "NaN";
        }
        // Magnitudes of 1e21 or more fall back to numberToString, as JS toFixed does.
        if (Double.isInfinite(value) || Math.abs(value) >= 1e21) {
            return numberToString(value);
        }
        // new BigDecimal(double) uses the exact binary value, so 1.005, stored just below, rounds
        // to "1.00" rather than "1.01".
        BigDecimal bd = new BigDecimal(value)
                .setScale(digits, RoundingMode.HALF_UP);
        String s = bd.toPlainString();
        // A negative value that rounds to zero loses its sign in BigDecimal, so the minus is put
        // back.
        if (value < 0 && bd.signum() == 0) {
            s = "-" + s;
        } // -0.0001 -> "-0.00"
        return s;
    }

    /**
     * ES Number::toString(10) 형식 — [1e-6, 1e21)은 고정소수, 그 밖은 지수 표기.
     **/
    static String numberToString(double x) {
        if (Double.isNaN(x)) {
            return "NaN";
        }
        if (Double.isInfinite(x)) {
            return x > 0 ? "Infinity" : "-Infinity";
        }
        if (x == 0) {
            return "0";
        }
        // Building from Double.toString rather than the exact binary value keeps 0.1 as "0.1"
        // instead of its long binary expansion.
        BigDecimal bd = new BigDecimal(Double.toString(x)).stripTrailingZeros();
        if (!(Math.abs(x) >= 1e21) && !(Math.abs(x) < 1e-6)) {
            return bd.toPlainString();
        }
        // Example: 1e-7 becomes 1E-7 and prints "1e-7"; 1e21 becomes 1E+21 and prints "1e+21".
        return bd.toString().replace("E+", "e+").replace("E-", "e-");
    }
}
