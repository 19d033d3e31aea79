#!/usr/bin/env python3
"""Builds the built-in English model (res/raw/eng_data_*) in the format AbstractLanguageLoader reads.

usage: make_en_model.py OUT_DIR WORDLIST TEXT_FILE...
Counts words, pairs and triples per sentence in the texts (fortune files: entries split on '%'
lines): dictionary words, commas as @@cm@@, the end marks . ? ! and @@st@@ at each sentence start.
Writes eng_data_0.xml, the specifics (canned words: the five commonest sentence starts);
eng_data_1_1.bin, the letter trie (PackedTrie10, 10-byte nodes); eng_data_2_1.bin unigrams
(PackedRootNode, 7 bytes); eng_data_3_1.bin bigrams (PackedInnerNode, 11 bytes); eng_data_4_1.bin
trigrams (PackedLeafNode, 5 bytes).
"""
import collections, math, re, struct, sys

WORDS, MIN_PAIR, MIN_TRIPLE = 3000, 4, 3
out, wordlist, texts = sys.argv[1], sys.argv[2], sys.argv[3:]
known = {w.strip() for w in open(wordlist, encoding='utf-8', errors='ignore')}
uni, bi, tri = collections.Counter(), collections.Counter(), collections.Counter()
MARKS = {',': '@@cm@@', '.': '.', '?': '?', '!': '!'}
sentences, forms = [], collections.defaultdict(collections.Counter)
for path in texts:
    for entry in re.split(r'\n%\n', open(path, encoding='utf-8', errors='ignore').read()):
        ws = []
        for t in re.findall(r"[A-Za-z]+(?:'[A-Za-z]+)?|[^\sA-Za-z]", entry):
            if ws and t in known:  # the case a word has inside a sentence
                forms[t.lower()][t] += 1
            ws.append(t)
            if t in '.?!':
                sentences.append(ws)
                ws = []
        sentences.append(ws)


def word(t):  # the dictionary form of a text token, or None
    f = forms.get(t.lower())
    return f.most_common(1)[0][0] if f else t.lower() if t.lower() in known else MARKS.get(t)


for ws in sentences:  # counted from the start marker to the end mark
    ws = ['@@st@@'] + [word(t) for t in ws]
    if len(ws) < 3:
        continue
    for i, w in enumerate(ws):
        uni[w] += 1
        if i > 0 and None not in ws[i - 1:i + 1]:
            bi[tuple(ws[i - 1:i + 1])] += 1
        if i > 1 and None not in ws[i - 2:i + 1]:
            tri[tuple(ws[i - 2:i + 1])] += 1
uni.pop(None, None)
vocab = sorted(w for w, c in uni.most_common(WORDS) if c > 1)
wid = {w: i for i, w in enumerate(vocab)}
tri = {k: c for k, c in tri.items() if c >= MIN_TRIPLE and all(w in wid for w in k)}
bi = {k: c for k, c in bi.items() if c >= MIN_PAIR and k[0] in wid and k[1] in wid}
for t in tri:
    bi.setdefault(t[:2], MIN_PAIR)


def scale(counts):  # counts -> weights 0..254 on a log scale
    top = math.log(max(counts.values()) + 1)
    return {k: max(1, round(254 * math.log(c + 1) / top)) for k, c in counts.items()}


def s16(v):  # 16-bit field stored with an offset of 32767 (ByteCodec.shortToInt)
    return struct.pack('>h', v - 32767)


# letter trie, breadth first, so that the children of a node are contiguous and sorted
trie = [{'c': '\0', 'kids': {}, 'parent': -1, 'word': None}]
for w in vocab:
    n = 0
    for ch in w:
        if ch not in trie[n]['kids']:
            trie[n]['kids'][ch] = len(trie)
            trie.append({'c': ch, 'kids': {}, 'parent': n, 'word': None})
        n = trie[n]['kids'][ch]
    trie[n]['word'] = w
order, index = [0], {0: 0}
for n in order:
    for ch in sorted(trie[n]['kids']):
        index[trie[n]['kids'][ch]] = len(order)
        order.append(trie[n]['kids'][ch])
letters, node_of = bytearray(), {}
for i, n in enumerate(order):
    t = trie[n]
    kids = [index[k] for k in t['kids'].values()]
    if t['word']:
        node_of[t['word']] = i
    letters += s16(wid[t['word']] if t['word'] else -1) + struct.pack('>H', ord(t['c']))
    letters += s16(min(kids) - i if kids else -1) + s16(len(kids)) + s16(i - index[t['parent']] if n else -1)

# word trie: unigrams, then bigrams grouped by first word, then trigrams grouped by pair
uw, bw, tw = scale(uni), scale(bi), scale(tri)
pairs = sorted(bi, key=lambda k: (wid[k[0]], k[1]))
U, B = len(vocab), len(pairs)
pair_at = {p: U + i for i, p in enumerate(pairs)}
triples = sorted(tri, key=lambda k: (pair_at[k[:2]], k[2]))
first = collections.OrderedDict()
for i, p in enumerate(pairs):
    first.setdefault(p[0], U + i)
tfirst = {}
for i, t in enumerate(triples):
    tfirst.setdefault(t[:2], U + B + i)
bcount = collections.Counter(p[0] for p in pairs)
tcount = collections.Counter(t[:2] for t in triples)
unigrams = b''.join(struct.pack('>bih', uw[w] - 127, first.get(w, -1), bcount[w] - 32767) for w in vocab)
bigrams = b''.join(struct.pack('>ibih', node_of[p[1]], bw[p] - 127, tfirst.get(p, -1), tcount[p] - 32767)
                   for p in pairs)
trigrams = b''.join(struct.pack('>ib', node_of[t[2]], tw[t] - 127) for t in triples)
for name, data in (('1_1', letters), ('2_1', unigrams), ('3_1', bigrams), ('4_1', trigrams)):
    assert len(data) < 500000  # one pooled ChunkPool buffer per part
    open('%s/eng_data_%s.bin' % (out, name), 'wb').write(data)
open(out + '/eng_data_0.xml', 'w').write(
    '<language><locale>en_us</locale><alphabet>abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ\'</alphabet>'
    '<punctuation>.,?!</punctuation><language-model-size>small</language-model-size>'
    '<has-capitalization>true</has-capitalization><has-apostrophe>true</has-apostrophe>' + ''.join(
        '<canned-word>%s</canned-word>' % k[1] for k in sorted(
            (k for k in bi if k[0] == '@@st@@' and k[1][0].isalpha()), key=lambda k: -bi[k])[:5]) + '</language>\n')
print('words', U, 'letter nodes', len(order), 'pairs', B, 'triples', len(triples))
