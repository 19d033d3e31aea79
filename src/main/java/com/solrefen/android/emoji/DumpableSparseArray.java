package com.solrefen.android.emoji;

import android.util.SparseArray;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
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

	// SparseArray is not Serializable, so its keys and values are written here.
	private void writeObject(ObjectOutputStream out) throws IOException
	{
		out.writeInt(size());
		for (int i = 0; i < size(); i++)
		{
			out.writeInt(keyAt(i));
			out.writeObject(valueAt(i));
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		for (int count = in.readInt(); count > 0; count--)
		{
			append(in.readInt(), in.readObject());
		}
	}
}
