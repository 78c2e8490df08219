package io.britera.android.patient.modules.registration;

/**
 * Static helper only; the constructor throws even when reached by reflection.
 */
final class Luhn {

    private Luhn() {
        throw new AssertionError("No instances.");
    }

    /**
     * Checks a String, that consists of digits only, against the Luhn method.
     *
     * @param cardNumberStr string representation of card number
     * @return {@code true} if card number is valid, {@code false} - if is not.
     */
    static boolean check(String cardNumberStr) {
        boolean result = false;
        // Strings shorter than 9 characters always fail. Any non-digit character makes parseInt
        // throw NumberFormatException.
        if (cardNumberStr.length() >= 9) {
            int sum = 0, digit = 0, addend = 0, timesTwo = 0, singleDigit = 0;
            // Walks from the rightmost digit and doubles every second one. Example "79927398713":
            // undoubled 3+7+9+7+9+7=42, doubled 2+7+6+4+9=28, sum 70, so it passes.
            for (int i = cardNumberStr.length() - 1; i >= 0; i--) {
                digit = Integer.parseInt(cardNumberStr.substring(i, i + 1));
                if (timesTwo != 0) {
                    addend = digit * 2;
                    if (addend > 9) {
                        addend = addend % 10 + 1; // 10 becomes 1+0=1; 11 = 1+1 = 2 and so on
                    }
                } else {
                    addend = digit;
                }
                sum += addend;
                // Flips between 0 and 1, so the rightmost digit is never doubled.
                timesTwo = (timesTwo + 1) & 1;
            }
            if (sum % 10 == 0) {
                result = true;
            }
        }
        return result;
    }
}
