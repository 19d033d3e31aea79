/*
 * Holds an entry list, created as an empty LinkedList, and an id counter starting at 0; the
 * constructor leaves the other fields null or false.
 */
package com.solrefen.decode.model;

import com.solrefen.decode.DecodeMode;
import com.solrefen.decode.Marker;

import java.util.LinkedList;
import java.util.List;
import java.util.PriorityQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class MatchQueue {
	protected final Marker seedMatch;
	protected final List pending;
	protected final boolean finished;
	protected PriorityQueue queue;
	protected List entries;
	protected final DecodeMode seedWord;
	protected final AtomicInteger idCounter;

	public MatchQueue() {
		this.seedMatch = null;
		this.queue = null;
		this.entries = new LinkedList();
		this.seedWord = null;
		this.finished = false;
		this.pending = null;
		this.idCounter = new AtomicInteger();
	}

	/**
	 * Returns the live list, not a copy, so subclasses such as SearchState refill it in place.
	 */
	public final List getEntries() {
		return entries;
	}
}
