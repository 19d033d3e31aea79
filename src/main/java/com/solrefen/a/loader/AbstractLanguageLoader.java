package com.solrefen.a.loader;

import com.solrefen.a.language.LanguageSpecifics;
import com.solrefen.trie.BaseTrieModel;
import com.solrefen.trie.packed.DictionaryBlock;
import com.solrefen.trie.packed.PackedTrie10;
import com.solrefen.trie.packed.PackedTrie12;
import com.solrefen.trie.packed.PackedTrie18;
import com.solrefen.trie.raw.MultiRawTrie;
import com.solrefen.trie.raw.RawTrie;
import com.solrefen.trie.search.RankedWordTrie;
import com.solrefen.trie2.TrieLookup;
import com.solrefen.trie2.WordTrie;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * AbstractLanguageLoader is the place where the language models are actually
 * loaded up from the parts that the subclasses read.
 *
 */
public abstract class AbstractLanguageLoader implements LanguageLoader {
    /**
     * the parsed LanguageSpecifics of the loaded language.
     */
    protected LanguageSpecifics specifics;

    /**
     * load reads the language specifics, the letters and the n-grams and builds the model.
     *
     * @param localeName the locale name (in some format),
     *
     * @return the model.
     *
     * @throws IOException when there's an IOException loading the models. Can happen if there's
     * nothing to load here.
     *
     */
    @Override
    public BaseTrieModel load(String localeName) throws IOException {
        // Specifics are read and parsed before any trie, so an IOException from the XML stops the
        // load before any part is read.
        String specificsString = readSpecifics(getSpecificsKey());
        specifics = new LanguageSpecifics();

        if (specificsString == null) {
            // Without specifics, the canned words are an empty list and every other setting keeps
            // its default.
            specifics.setCannedWords(new LinkedList());
        } else {
            // A comma list sets only the canned words; the XML parse runs only when the text
            // starts with '<'.
            if (!specifics.parseCannedWords(specificsString)) {
                specifics.parse(specificsString);
            }
        }

        // the size of each model is not known up front, so its parts are read one
        // by one until there are no more.
        TrieLookup dictionary = loadLetters();

        // Each of these throws IOException when no part 1 exists, so all three n-gram models must
        // be present.
        RawTrie unigram = loadUnigrams();
        RawTrie occurrence = loadBigrams();
        RawTrie complex = loadTrigrams();

        specifics.setUnigramCount(unigram.getNodeCount());
        specifics.setBigramCount(occurrence.getNodeCount());
        specifics.setTrigramCount(complex.getNodeCount());

        MultiRawTrie multiLevelTrie = new MultiRawTrie(new RawTrie[]{unigram, occurrence, complex});
        RankedWordTrie mrwt = new RankedWordTrie(multiLevelTrie);

        BaseTrieModel model = new BaseTrieModel(dictionary, mrwt, specifics);

        return model;
    }

    /**
     * loads the letters.
     * @return a TrieLookup for the letters.
     * @throws IOException if there is an issue loading.
     */
    private TrieLookup loadLetters() throws IOException {
        String baseKey = getLetterKey();
        List trieList = new LinkedList();
        // Parts are numbered from 1 and read until readPart returns null, so a gap in the
        // numbering ends the model early.
        ModelData pd = readPart(baseKey + "_" + 1);
        int pdId = 2;
        while (pd != null) {
            // The first chunk keeps its own base, and block types other than the three packed ones
            // get no base.
            DictionaryBlock chunk = toLetter(pd.data);

            // every later chunk starts after the nodes of the chunks before it.
            if (chunk instanceof PackedTrie10 && !trieList.isEmpty()) {
                PackedTrie10 packedTrie10 = (PackedTrie10)chunk;
                int listCount = trieList.size();
                DictionaryBlock trie10Guy = (DictionaryBlock)trieList.get(0);
                int nodeCount = trie10Guy.getNodeCount();
                // Base is the first chunk's node count times the chunks already loaded, which
                // assumes each earlier chunk has that same count; with 1000 nodes each, the third
                // chunk starts at 2000.
                packedTrie10.setBase(nodeCount * listCount);
            } else if (chunk instanceof PackedTrie12 && !trieList.isEmpty()) {
                PackedTrie12 trie12 = (PackedTrie12)chunk;
                int listCount = trieList.size();
                DictionaryBlock trie12Guy = (DictionaryBlock)trieList.get(0);
                int nodeCount = trie12Guy.getNodeCount();
                trie12.setBase(nodeCount * listCount);
            } else if (chunk instanceof PackedTrie18 && !trieList.isEmpty()) {
                PackedTrie18 trie18 = (PackedTrie18)chunk;
                int listCount = trieList.size();
                DictionaryBlock trie18Guy = (DictionaryBlock)trieList.get(0);
                int nodeCount = trie18Guy.getNodeCount();
                trie18.setBase(nodeCount * listCount);
            }
            trieList.add(chunk);
            pd = readPart(baseKey + "_" + pdId);
            pdId++;
        }

        // No letter part at all fails the whole load.
        if (trieList.isEmpty()) {
            throw new IOException("Could not load letter data");
        }
        // Array order follows the part numbering.
        DictionaryBlock[] chunks = (DictionaryBlock[])(trieList.toArray(new DictionaryBlock[0]));
        com.solrefen.trie.chunk.ChunkedTrie net = new com.solrefen.trie.chunk.ChunkedTrie(chunks);
        WordTrie sub = new WordTrie(net);
        return sub;
    }

    /**
     * loads the unigrams.
     * @return a Trie (raw) for the unigrams
     * @throws IOException if there is an issue loading the unigram set.
     */
    private RawTrie loadUnigrams() throws IOException {
        String baseKey = getUnigramKey();
        List trieList = new LinkedList();
        ModelData pd = readPart(baseKey + "_" + 1);
        int pdId = 2;
        int totalCount = 0;
        while (pd != null) {
            RawTrie chunk = toUnigram(pd.data);
            trieList.add(chunk);
            // Adds the part's size, not its array length, divided by 7 with the remainder dropped:
            // 700 and 706 bytes both add 100.
            totalCount += pd.size / 7;
            pd = readPart(baseKey + "_" + pdId);
            pdId++;
        }
        if (trieList.isEmpty()) {
            throw new IOException("Could not load unigram data");
        }
        RawTrie[] subs = (RawTrie[])(trieList.toArray(new RawTrie[0]));
        com.solrefen.trie.chunked.ChunkedTrie sub = new com.solrefen.trie.chunked.ChunkedTrie(subs, totalCount);
        return sub;
    }

    /**
     * loads the bigrams.
     * @return a Trie (raw) for the bigrams
     * @throws IOException if there is an issue loading the bigram set.
     */
    private RawTrie loadBigrams() throws IOException {
        String baseKey = getBigramKey();
        List trieList = new LinkedList();
        ModelData pd = readPart(baseKey + "_" + 1);
        int pdId = 2;
        int totalCount = 0;
        while (pd != null) {
            RawTrie chunk = toBigram(pd.data);
            trieList.add(chunk);
            // Same rule with 11: a 1100-byte part adds 100.
            totalCount += (pd.size / 11);
            pd = readPart(baseKey + "_" + pdId);
            pdId++;
        }
        if (trieList.isEmpty()) {
            throw new IOException("Could not load bigram data");
        }
        RawTrie[] subs = (RawTrie[])(trieList.toArray(new RawTrie[0]));
        com.solrefen.trie.chunked.ChunkedTrie sub = new com.solrefen.trie.chunked.ChunkedTrie(subs, totalCount);
        return sub;
    }

    /**
     * loads the trigrams.
     * @return a Trie (raw) for the trigrams
     * @throws IOException if there is an issue loading the trigram set.
     */
    private RawTrie loadTrigrams() throws IOException {
        String baseKey = getTrigramKey();
        List trieList = new LinkedList();
        ModelData pd = readPart(baseKey + "_" + 1);
        int pdId = 2;
        int totalCount = 0;
        while (pd != null) {
            RawTrie chunk = toTrigram(pd.data);
            trieList.add(chunk);
            int pdsize = pd.size;
            // Same rule with 5: a 500-byte part adds 100.
            int trigN = pdsize / 5;
            totalCount += trigN;
            pd = readPart(baseKey + "_" + pdId);
            pdId++;
        }
        if (trieList.isEmpty()) {
            throw new IOException("Could not load trigram data");
        }
        RawTrie[] subs = (RawTrie[])(trieList.toArray(new RawTrie[0]));
        com.solrefen.trie.chunked.ChunkedTrie sub = new com.solrefen.trie.chunked.ChunkedTrie(subs, totalCount);
        return sub;
    }


    /**
     * returns the bigram key; its parts are read as key_1, key_2 and so on.
     * @return the base key of the bigram parts.
     */
    protected abstract String getBigramKey();

    /**
     * returns the trigram key; its parts are read as key_1, key_2 and so on.
     * @return the base key of the trigram parts.
     */
    protected abstract String getTrigramKey();

    /**
     * returns the letter key; its parts are read as key_1, key_2 and so on.
     * @return the base key of the letter parts.
     */
    protected abstract String getLetterKey();

    /**
     * returns the unigram key; its parts are read as key_1, key_2 and so on.
     * @return the base key of the unigram parts.
     */
    protected abstract String getUnigramKey();

    /**
     * returns the specifics key.
     * @return the key of the language specifics.
     */
    protected abstract String getSpecificsKey();

    /**
     * Reads a part of a model.
     * @param key the key, for finding the data.
     * @return the data, or null if there is no part under this key.
     * @throws IOException if the data could not be read.
     */
    protected abstract ModelData readPart(String key) throws IOException;

    /**
     * Reads the specifics for this language.
     * @param baseKey the key of the specifics.
     * @return the specifics data, or null if there is none.
     * @throws IOException if the data could not be read.
     */
    protected abstract String readSpecifics(String baseKey) throws IOException;

    /**
     * Turns a unigram part into a raw trie.
     *
     * @param model the bytes of the part.
     * @return the raw trie.
     */
    protected abstract RawTrie toUnigram(byte[] model);

    /**
     * Turns a bigram part into a raw trie.
     *
     * @param model the bytes of the part.
     * @return the raw trie.
     */
    protected abstract RawTrie toBigram(byte[] model);

    /**
     * Turns a trigram part into a raw trie.
     *
     * @param model the bytes of the part.
     * @return the raw trie.
     */
    protected abstract RawTrie toTrigram(byte[] model);

    /**
     * Turns a letter part into a dictionary block.
     *
     * @param model the bytes of the part.
     * @return the dictionary block.
     */
    protected abstract DictionaryBlock toLetter(byte[] model);
}
