package com.br.cybevel.mentor.utils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Number formatting in the Brazilian style: "." groups thousands, "," separates two decimals and
 * money carries the "R$ " prefix, e.g. 1234.5 gives "R$ 1.234,50".
 */
public class FloatUtils {

    /**
     * Formats a value as money, e.g. 1234.5 gives "R$ 1.234,50" and -3 gives "-R$ 3,00". Values are
     * rounded half up to two decimals.
     */
    public static String formataMoeda(double valor) {
        String texto = formatDecimal(valor);
        return texto.startsWith("-") ? "-R$ " + texto.substring(1) : "R$ " + texto;
    }

    /**
     * Formats a value given as text as money. The text is read as unFormatDecimal reads it, so both
     * "1234.5" (as String.valueOf(double) and the server give it) and "1.234,50" give
     * "R$ 1.234,50"; text that is not a number counts as 0.
     */
    public static String formataMoeda(String valor) {
        return formataMoeda(unFormatDecimal(valor));
    }

    /**
     * Formats a value with two decimals and no currency, e.g. 1234.5 gives "1.234,50".
     */
    public static String formatDecimal(double valor) {
        String texto = decimal().format(Math.abs(valor));
        // The sign is checked after rounding, so a value such as -0.001 prints as "0,00".
        return valor < 0 && !texto.equals("0,00") ? "-" + texto : texto;
    }

    /**
     * Reads back a number typed or shown in the Brazilian style, e.g. "1.234,50", " 12,5" or
     * "R$ 1.234,50" give 1234.5 and 12.5. Text without a "," is read with "." as the decimal point,
     * so "12.5" gives 12.5. Null, empty or unreadable text gives 0.
     */
    public static double unFormatDecimal(String valor) {
        if (valor == null) {
            return 0;
        }
        String texto = valor.replace("R$", "").replace("\u00A0", "").replaceAll("\\s", "");
        if (texto.indexOf(',') >= 0) {
            texto = texto.replace(".", "").replace(',', '.');
        }
        try {
            return Double.parseDouble(texto);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A new format on each call, because DecimalFormat is not safe to share between threads.
     */
    private static DecimalFormat decimal() {
        DecimalFormatSymbols simbolos = new DecimalFormatSymbols();
        simbolos.setDecimalSeparator(',');
        simbolos.setGroupingSeparator('.');
        DecimalFormat formato = new DecimalFormat("#,##0.00", simbolos);
        formato.setRoundingMode(RoundingMode.HALF_UP);
        return formato;
    }
}
