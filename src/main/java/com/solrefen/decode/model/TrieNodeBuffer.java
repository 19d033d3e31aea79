/*
 * Stores partial-word nodes in one flat byte array, 14 bytes per node for at most 3000 nodes, with
 * TrieNodeCodec doing the encoding. addNode starts a node with no predecessor. addMatch extends a
 * previous node, scores the extension and keeps it only above a threshold that rises along the
 * path. A read mark walks the nodes left after trimConsumed.
 */
package com.solrefen.decode.model;

import com.solrefen.decode.PathSearcher;
import com.solrefen.trie2.TrieLookup;

import java.util.HashMap;
import java.util.Map;

public final class TrieNodeBuffer {
	private static final int MAX_NODES = 3000;
	private static final int MAX_BYTES_IN_NODE = 14;
	/**
	 * Maps a word to the best score recorded for it at path positions 16 and above; it is static,
	 * so every buffer shares it.
	 */
	private static Map cache;
	private byte[] nodes = new byte[MAX_BYTES_IN_NODE * MAX_NODES];
	private int nodeCount;
	private int readMark;

	public TrieNodeBuffer() {
		// the shared cache is recreated whenever a buffer is created
		cache = new HashMap();
		nodeCount = 0;
		readMark = 0;
	}

	/**
	 * Reads the previous node's accumulators from trieNodes, which may belong to another buffer,
	 * and adds this step's corner, very-slow and double-letter increments. It turns these into
	 * ratios for PathSearcher.computeScore and returns the new node index, or -1 when the match is
	 * dropped.
	 */
	public final int addMatch(int prevNode, TrieLookup trie, byte[] trieNodes, int wordIndex, SwipePath swipePath,
			int pos, int typoProximity, boolean isDoubleLetter) {

		short startPosition = TrieNodeCodec.getSkipPosition(prevNode, trieNodes);
		int cornersTraversed = TrieNodeCodec.getCornerCount(prevNode, trieNodes);
		int typoProximitySum = TrieNodeCodec.getTypoSum(prevNode, trieNodes);
		int verySlows = TrieNodeCodec.getVerySlowCount(prevNode, trieNodes);
		int doubleLetters = TrieNodeCodec.getDoubleLetterCount(prevNode, trieNodes);
		int pathLength = TrieNodeCodec.getDistance(prevNode, trieNodes);

		if (swipePath.isCorner(pos) && !isDoubleLetter) {
			cornersTraversed += 1;
		}

		double typoSum = (typoSum = typoProximitySum + typoProximity);
		if (swipePath.isVerySlow(pos) && !isDoubleLetter) {
			verySlows += 1;
		}

		if (isDoubleLetter) {
			doubleLetters += 1;
		}

		int editDistance = SwipePath.editDistance(swipePath.getX(startPosition), swipePath.getY(startPosition),
				swipePath.getX(pos), swipePath.getY(pos));
		int cornerCount = swipePath.cornerCountUpTo(pos);
		int verySlowCount = swipePath.verySlowCountUpTo(pos);
		// Ratios fall back to 1.0 when the path has no such points up to pos; e.g. 2 corners
		// traversed of 4 gives 0.5.
		double cornerPercent = cornerCount == 0 ? 1.0D : (cornersTraversed / (double) cornerCount);
		double verySlowPercent = verySlowCount == 0 ? 1.0D : (verySlows / (double) verySlowCount);

		String word = trie.buildWord(wordIndex);
		double averageTypoProximity = typoSum / word.length() / swipePath.getRadius();
		double averageDoubleLetter = doubleLetters / (double) word.length();

		double progress = (pos / (double) (swipePath.getLength() - 1));


		int swipeDist = swipePath.getSwipeDist(pos);
		double pathRatio = swipeDist == 0 ? 1 : ((pathLength + editDistance) / (double) swipeDist);

		boolean lastLetters = swipePath.lastLetter().equals(trie.getChar(wordIndex));
		// At progress 0 the threshold is 40 + 2.09^5/10, about 44; at progress 1 it is 40 +
		// 2.09^8/10, about 76.
		double dynamicTreshold = 40 + (Math.pow(2.09D, 5 + (3 * progress)) / 10);

		int score = PathSearcher.computeScore(pos, cornerPercent, verySlowPercent, 1 - averageTypoProximity,
				averageDoubleLetter, progress, pathRatio, lastLetters);

		return appendMatch0(word, prevNode, trieNodes, wordIndex, swipePath, pos,
				typoProximity, isDoubleLetter, editDistance, score, dynamicTreshold);
	}

	private int appendMatch0(String word, int prevNode, byte[] trieNodes, int wordIndex, SwipePath swipePath,
			int pos, int typoProximity, boolean isDoubleLetter, int editDistance, int score, double dynamicTreshold) {
		// Returns -1 when the buffer is full or the score is below the threshold. From position 16
		// on, it also returns -1 when the cache already holds an equal or higher score for the
		// same word.
		if (nodeCount >= MAX_NODES) {
			return -1;
		}
		if (score < dynamicTreshold) {
			return -1;
		} else {
			// further along the path only the best-scoring match per word is kept
			if (pos >= 16) {
				Integer score0 = (Integer) cache.get(word);
				if (score0 != null) {
					if (score > score0) {
						cache.put(word, score);
					} else {
						return -1;
					}
				} else {
					cache.put(word, score);
				}
			}
			TrieNodeCodec.writeNode(nodeCount, nodes, prevNode, trieNodes, wordIndex, swipePath, pos, typoProximity,
					isDoubleLetter, editDistance);
			return nodeCount++;
		}
	}

	public final int addNode(int wordIndex, SwipePath swipePath, int pos, boolean isDoubleLetter) {
		if (nodeCount >= MAX_NODES) {
			return -1;
		}
		TrieNodeCodec.writeInitialNode(nodeCount, nodes, wordIndex, swipePath, pos, isDoubleLetter);
		return nodeCount++;
	}

	public final byte[] getNodes() {
		return nodes;
	}

	public final void clear() {
		nodeCount = 0;
		// Emptying the static cache also removes scores recorded through any other buffer.
		cache.clear();
	}

	/**
	 * Leaves at most the newest 1200 nodes unread: with 2000 nodes the mark moves to 800, and with
	 * 500 it moves to 0.
	 */
	public final void trimConsumed() {
		readMark = Math.max(0, nodeCount - 1200);
	}

	public final boolean isEmpty() {
		return nodeCount == 0;
	}

	public final boolean hasUnread() {
		return readMark < nodeCount;
	}

	/**
	 * Returns the current mark and advances it; call hasUnread first to stay below nodeCount.
	 */
	public final int nextUnread() {
		return readMark++;
	}

	public final void copyFrom(TrieNodeBuffer other) {
		System.arraycopy(other.nodes, 0, nodes, 0, other.nodeCount * MAX_BYTES_IN_NODE);
		this.nodeCount = other.nodeCount;
	}

	/**
	 * Exchanges arrays and counts by reference, so no bytes are copied; read marks stay with their
	 * buffers.
	 */
	public final void swapWith(TrieNodeBuffer other) {
		int nodeCount = this.nodeCount;
		this.nodeCount = other.nodeCount;
		other.nodeCount = nodeCount;
		byte[] nodes = this.nodes;
		this.nodes = other.nodes;
		other.nodes = nodes;
	}

	/**
	 * Appends nothing when the combined count would exceed 3000; e.g. 2500 plus 600 is skipped
	 * without any signal.
	 */
	public final void appendFrom(TrieNodeBuffer other) {
		if (this.nodeCount + other.nodeCount <= MAX_NODES) {
			System.arraycopy(other.nodes, 0, this.nodes, this.nodeCount * MAX_BYTES_IN_NODE, other.nodeCount
					* MAX_BYTES_IN_NODE);
			this.nodeCount += other.nodeCount;
		}
	}
}
