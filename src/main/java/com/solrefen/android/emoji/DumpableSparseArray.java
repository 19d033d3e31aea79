package com.solrefen.android.emoji;

import android.util.SparseArray;

import java.io.Serializable;

public final class DumpableSparseArray extends SparseArray implements Serializable
{
	@Override
	public final String toString() 
	{
		StringBuilder builder = new StringBuilder();
		builder.append("size=").append(size()).append("\n");
		for (int i = 0; i < size(); i++)
		{
			builder.append("key=" + keyAt(i) + ", value=" + valueAt(i));
			builder.append("\n");
		}	
		return builder.toString();
	}
}
