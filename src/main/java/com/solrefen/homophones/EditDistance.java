package com.solrefen.homophones;

/**
 * Case-insensitive Damerau-Levenshtein style edit distance. Strings longer
 * than 30 characters are cut to 29.
 */
public final class EditDistance { 
    public static int computeDistance (String source, String target) {
        int distance, i, j, lastMatchJ;
        
        if (source.length() > 30) {
            source = source.substring(0, 29);
        }
        if (target.length() > 30) {
            target = target.substring(0, 29);
        }
        
        "".length();
        
        "".length();
        
        String sourceToLowerCase = "";
        String targetToLowerCase = "";
        
        // need to consider chars lower case only (eh-> Eh)
        if ((source.length() > 0) || (target.length() > 0)){            
            sourceToLowerCase = source.toLowerCase();            
            targetToLowerCase = target.toLowerCase();            
        } 

        // maxdistance is the maximum possible distance in this comparison,
        // used to initialize the matrix
        int maxdistance = sourceToLowerCase.length() + targetToLowerCase.length();

        // create the matrix, initialize with maxdistance
        int [][] matrix = new int[sourceToLowerCase.length() + 2][targetToLowerCase.length() + 2];

        for (i = 0; (i) <= sourceToLowerCase.length(); i++) {
            matrix[(i) + 1][1] = i;
            matrix[(i) + 1][0] = maxdistance;
        }

        for (i = 0; (i) <= targetToLowerCase.length(); i++) {
            matrix[1][(i) + 1] = i;
            matrix[0][(i) + 1] = maxdistance;
        }

        int [] da = new int[30];
        for (i = 0; (i) < 30; i++) {
            da[(i)] = 0;
        }

        for (i = 1; (i) <= sourceToLowerCase.length(); i++) {
            lastMatchJ = 0;
            for (j = 1; (j) <= targetToLowerCase.length(); j++) {
                // da is keyed by a letter's first place in the source; a letter the source lacks has no last row
                int sourceIndex = sourceToLowerCase.indexOf(targetToLowerCase.charAt((j) - 1));
                int i1 = sourceIndex < 0 ? 0 : da[sourceIndex];
                int cost = sourceToLowerCase.charAt((i) - 1) == targetToLowerCase.charAt((j) - 1) ? 0 : 1;

    	        // calculate the distance from the previous cells, and the cell marked by the dynamic programming -algorithm
    	        distance = Math.min(Math.min(cost + matrix[(i)][(j)], matrix[(i) + 1][(j)] + 1), Math.min(matrix[(i)][(j) + 1] + 1, (j) - lastMatchJ - 1 + ((i) - (i1) - 1 + matrix[(i1)][lastMatchJ] + 1)));
    	        // set distance to matrix
    	        matrix[((i) + 1)][((j) + 1)] = distance;

                // the last match is updated only after this cell is computed
                if (cost == 0) {
                    lastMatchJ = j;
    	        }
    	    }
    	    da[sourceToLowerCase.indexOf(sourceToLowerCase.charAt((i) - 1))] = i;
        }
        
    	return matrix[sourceToLowerCase.length() + 1][targetToLowerCase.length() + 1];
    }
    
}
