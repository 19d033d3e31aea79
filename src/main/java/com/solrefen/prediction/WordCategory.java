/*
 * Categories a CategorizedWord is tagged with and prints in brackets.
 */
package com.solrefen.prediction;

public enum WordCategory {
    NUMBER, DATE, COMMA, EMAIL_ADDRESS, INTERNET_ADDRESS, BANNED_WORD
}
