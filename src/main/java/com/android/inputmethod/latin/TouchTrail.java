package com.android.inputmethod.latin;

import com.solrefen.tablet.AItypeKey;

import java.util.LinkedList;
import java.util.List;

/**
 * Points collected for a touched key.
 *
 */
public final class TouchTrail {

    //collected points
	public List<AItypeKey> points;

	//sum of the key's x, width and gap, compared with other trails
	public final int centerSum;
	
	public int pointerId;
	
	public TouchTrail(AItypeKey key) {
		points=new LinkedList<>();
		
		// The three values are added first and then cast to int, dropping any fraction.
		centerSum=(int)(key.x+key.keyWidth+key.keyGap );

	}
	
}
