/*
 * Pairs a required language code with a list of variants, prints them joined by underscores, and
 * orders tags by language, ignoring case, then by variant count. equals and hashCode compare the
 * language and every variant exactly, case included, so compareWith can return 0 for tags that are
 * not equal.
 */
package com.solrefen.language.model;

import java.util.Arrays;

public final class LanguageTag {
	private String language;
	private String[] variants;

	/**
	 * Passing no variants gives an empty array; the array passed in is stored and returned without
	 * copying.
	 */
	public LanguageTag( String language, String...variants ) {
	    if ( language == null || language.length()==0 )
	        throw new IllegalArgumentException("language cannot be null or empty");
	    this.language = language;
	    this.variants = variants;
	}

	public final String getLanguage() { return language; }
	public final String[] getVariants() { return variants; }

    @Override
    public final String toString() {
        // For example, ("fr", "CA") prints "fr_CA" and ("sr", "Latn", "RS") prints "sr_Latn_RS".
        if ( variants.length == 0 ) return language;
        StringBuilder b = new StringBuilder();
        b.append( language );
        for ( String var : variants ) b.append( "_" ).append( var );
        return b.toString();
    }

    public final int compareWith( LanguageTag loc ) {
        int langCmp = language.compareToIgnoreCase( loc.language );
        // For equal languages the result is the difference in variant counts, counting null as
        // zero; "en" against "EN_GB" gives 0 - 1 = -1.
        return langCmp == 0 ? ( variants==null ? 0 : variants.length ) - ( loc.variants!=null ? loc.variants.length : 0 ) : langCmp;
    }

    @Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((language == null) ? 0 : language.hashCode());
		result = prime * result + Arrays.hashCode(variants);
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		LanguageTag other = (LanguageTag) obj;
		if (language == null) {
			if (other.language != null)
				return false;
		} else if (!language.equals(other.language))
			return false;
		if (!Arrays.equals(variants, other.variants))
			return false;
		return true;
	}
	
}
