/*
 * Validates Brazilian CNPJ and CPF identifiers by recomputing their two mod-11 check digits and
 * comparing them with the digits supplied. Both methods first turn '.', '/' and '-' into spaces
 * and then drop all spaces, so formatted and bare input are handled alike. Both are static, keep
 * no state and report a mismatch as false.
 */
package com.br.cybevel.mentor.utils;

import android.util.Log;

public abstract class CheckValidate {

    public static boolean isCnpjValido(String cnpjInformado) {

        // Null input throws NullPointerException here, outside the try; empty input is rejected
        // before any parsing.
        if (cnpjInformado.equals(""))
            return (false);
        try {

            char dig13, dig14;
            int sm, i, r, num, peso;

            cnpjInformado = cnpjInformado.replace('.', ' ');
            cnpjInformado = cnpjInformado.replace('/', ' ');
            cnpjInformado = cnpjInformado.replace('-', ' ');
            cnpjInformado = cnpjInformado.replaceAll(" ", "");
            String cnpjSub = cnpjInformado;
            // This is taken before the length check, so input shorter than 12 characters throws
            // StringIndexOutOfBoundsException, which the catch turns into false; any other length
            // except 14 fails on the next line.
            String cnpj = cnpjSub.substring(0, 12);
            if (cnpjSub.length() != 14)
                return false;

            // Calculo do 1o. Digito Verificador: pesos 5 a 2 e depois 9 a 2
            sm = 0;
            char arr[] = cnpjSub.toCharArray();
            // The first digit uses weights 5,4,3,2 on positions 0-3 and 9 down to 2 on positions
            // 4-11. For 11222333000181 that gives 19 + 83 = 102, 102 % 11 = 3, r = 8, so dig13 is
            // '8'.
            for (i = 0; i < 4; i++) {
                // converte o i-esimo caractere do CNPJ em um numero;
                // caracteres que nao sao digitos sao ignorados
                if (arr[i] - 48 >= 0 && arr[i] - 48 <= 9) {
                    num = arr[i] - 48;
                    peso = 6 - (i + 1);
                    sm = sm + (num * peso);
                }
            }

            for (i = 0; i < 8; i++) {
                if (arr[i + 4] - 48 >= 0 && arr[i + 4] - 48 <= 9) {
                    num = arr[i + 4] - 48;
                    peso = 10 - (i + 1);
                    sm = sm + (num * peso);
                }
            }

            // sm % 11 lies in 0..10, so r lies in 1..11; the cases 10 and 11 (remainder 1 or 0)
            // map to digit 0.
            r = 11 - (sm % 11);
            if ((r == 10) || (r == 11))
                dig13 = '0';
            else
                dig13 = (char) (r + 48); // converte no respectivo caractere
            // numerico

            // Calculo do 2o. Digito Verificador: pesos 6 a 2 e depois 9 a 2
            sm = 0;

            // The second digit covers 13 positions, including the first check digit as typed. For
            // the same input this gives 29 + 91 = 120, 120 % 11 = 10, r = 1, so dig14 is '1' and
            // 11222333000181 validates.
            for (i = 0; i < 5; i++) {
                if (arr[i] - 48 >= 0 && arr[i] - 48 <= 9) {
                    num = arr[i] - 48;
                    peso = 7 - (i + 1);
                    sm = sm + (num * peso);
                }
            }

            for (i = 0; i < 8; i++) {
                if (arr[i + 5] - 48 >= 0 && arr[i + 5] - 48 <= 9) {
                    num = arr[i + 5] - 48;
                    peso = 10 - (i + 1);
                    sm = sm + (num * peso);
                }
            }

            r = 11 - (sm % 11);
            if ((r == 10) || (r == 11))
                dig14 = '0';
            else
                dig14 = (char) (r + 48); // converte no respectivo caractere
            // numerico

            // Verifica se os dígitos calculados conferem com os dígitos
            // informados.
            String cnpj1 = cnpj + dig13;
            // The first 12 characters come from the input itself, so this reduces to checking that
            // positions 12 and 13 equal the two computed digits.
            if ((cnpj1 + dig14).equals(cnpjSub))
                return (true);
            else
                return (false);
        } catch (Exception e) {
            return (false);
        }
    }

    /**
     * Returns true only when both CPF check digits match. Input shorter than 11 characters is
     * left-padded with zeros first, and empty input or input longer than 11 is rejected.
     */
    public static boolean validaCPF(String cpf) {
        cpf = cpf.replace('.', ' ');
        cpf = cpf.replace('/', ' ');
        cpf = cpf.replace('-', ' ');
        cpf = cpf.replaceAll(" ", "");
        String Num = "";
        int num1 = 0;
        int num2 = 0;
        int numR1 = 0;
        int numR2 = 0;
        int multiplicador = 0;
        Boolean temErro = false;
        Boolean estaOK = false;

        // Teste de sequencia de numeros
        if (cpf.length() > 11 || cpf.isEmpty())
            temErro = true;
        // Input with a run of five equal digits (six for 9) is rejected outright, which also
        // excludes all-same-digit values such as 11111111111.
        if (cpf.contains("00000") | cpf.contains("11111") | cpf.contains("22222") | cpf.contains("33333")
                | cpf.contains("44444") | cpf.contains("55555") | cpf.contains("66666")
                | cpf.contains("77777") | cpf.contains("88888") | cpf.contains("999999")) {
            temErro = true;
        }
        if (!temErro) {
            // Padding runs after the repeated-digit test, so the zeros it adds cannot trigger that
            // test.
            if (cpf.length() < 11) {
                cpf = "00000000000".substring(0, 11 - cpf.length()) + cpf;
                Num = cpf.substring(0, 9);
            }
            Num = cpf.substring(0, 9);
            String segundoDigVeri = cpf.substring(9, 11);
            int[] vetor9Numeros;
            vetor9Numeros = new int[11];
            multiplicador = 10;
            // The first nine characters must be digits; any other character makes parseInt throw
            // NumberFormatException, which this method does not catch. Weights run from 10 down to
            // 2: for 123456789 the sum is 210, 210 % 11 = 1 < 2, so the first check digit is 0.
            for (int i = 0; i < 9; i++) {
                vetor9Numeros[i] = Integer.parseInt("" + Num.charAt(i));
                if (i < 9)
                    num1 += vetor9Numeros[i] * multiplicador--;
                numR1 = num1 % 11;
            }
            if (numR1 < 2) {
                vetor9Numeros[9] = 0;
            } else {
                vetor9Numeros[9] = 11 - numR1;
            }
            multiplicador = 11;
            // The nine digits plus the first check digit are weighted from 11 down to 2. For
            // 1234567890 the sum is 255, 255 % 11 = 2, and the digit is 11 - 2 = 9, so 12345678909
            // is accepted.
            for (int i = 0; i < 10; i++) {
                num2 += vetor9Numeros[i] * multiplicador--;
            }
            numR2 = num2 % 11;
            if (numR2 < 2) {
                vetor9Numeros[10] = 0;
            } else {
                vetor9Numeros[10] = 11 - numR2;
            }
            // The typed check digits are compared as one-character strings, so a non-digit in
            // either position just fails the match.
            if (segundoDigVeri.substring(0, 1).equalsIgnoreCase(new Integer(vetor9Numeros[9]).toString())
                    && segundoDigVeri.substring(1, 2)
                    .equalsIgnoreCase(new Integer(vetor9Numeros[10]).toString())) {
                Log.v("Valida", "se " + segundoDigVeri.substring(0, 1) + " e igual a "
                        + new Integer(vetor9Numeros[9]).toString() + " e " + segundoDigVeri.substring(1, 2)
                        + " é igual a " + new Integer(vetor9Numeros[10]).toString());
                estaOK = true;
            }
        }

        return estaOK;
    }
}
