/*
 * Holds four static lookup tables that map a lowercase English word to another word that sounds
 * the same, each filled on the first call to its getter and returned as the same instance on every
 * later call. The forward table links each word to one partner, and many partners are themselves
 * keys, so repeated lookups walk a chain such as "to" → "too" → "two". The reverse table holds the
 * forward pairs with key and value swapped, so it walks those chains backwards. The two alternate
 * tables hold a second partner for words in three-way groups, usually the far end of a forward
 * chain, together with its inverse. No getter reads another table, so they can be called in any
 * order.
 */
package com.solrefen.homophones;

import java.util.HashMap;

/**
 * Lookup tables that pair English words with a homophone. Each table is built on first use.
 * The reverse maps invert the forward maps; the alternate maps hold a second homophone for
 * words that have more than one.
 */
public final class Homophones {

    /**
     * Raw HashMap, null until getForwardMap runs. After that it keeps its contents, because only
     * that getter assigns it. The raw type lets the getter return it as HashMap<String, String>
     * through an unchecked conversion.
     */
    private static HashMap forwardMap;
    /**
     * Raw HashMap, null until getReverseMap runs. It is assigned only in that getter, so it never
     * reflects later changes to forwardMap.
     */
    private static HashMap reverseMap;

    /**
     * Second-partner table for words with two other homophones. It stays null until
     * getAlternateForwardMap first runs.
     */
    private static HashMap alternateForwardMap;
    /**
     * Inverse of alternateForwardMap, filled only by getAlternateReverseMap on its first call.
     */
    private static HashMap alternateReverseMap;

    /**
     * Returns the one-step homophone table, filling it on the first call. A lookup with get
     * returns the partner, or null for any word not listed. Keys are all lowercase and compared
     * exactly, so "Affect" or "hed" finds nothing where "affect" and "he'd" do. The map is
     * returned directly, so anything a caller puts into or removes from it is seen by every later
     * caller.
     */
    public static HashMap<String, String> getForwardMap() {
        // The null test is what makes the table build only once. Every call after the first skips
        // the 406 puts and returns the existing map.
        if (forwardMap == null) {
            // With HashMap's default load factor of 0.75, a capacity of 1000 takes 750 entries
            // before a rehash. That is more than the 406 entries put below, so filling never
            // resizes the table.
            forwardMap = new HashMap<String, String>(1000);

            // Each word maps to exactly one partner here. Putting an existing key again would
            // replace its earlier value, so a second partner has to go in the alternate table
            // instead.
            forwardMap.put("affect", "effect");
            forwardMap.put("air", "heir");
            forwardMap.put("aisle", "isle");
            forwardMap.put("allowed", "aloud");
            forwardMap.put("altar", "alter");
            forwardMap.put("ant", "aunt");
            forwardMap.put("ascent", "assent");
            // Lookup is one-directional. get("ate") gives "eight", but get("eight") on this map is
            // null; "eight" → "ate" is found only in the reverse map.
            forwardMap.put("ate", "eight");
            forwardMap.put("band", "banned");
            forwardMap.put("bare", "bear");
            forwardMap.put("baron", "barren");
            forwardMap.put("berry", "bury");
            forwardMap.put("base", "bass");
            forwardMap.put("based", "baste");
            forwardMap.put("bases", "basis");
            // "been" is both a value here and a key two entries down. Looking up "bean", then
            // looking up the result, gives "bean" → "been" → "bin".
            forwardMap.put("bean", "been");
            forwardMap.put("beat", "beet");
            forwardMap.put("been", "bin");
            forwardMap.put("bite", "byte");
            forwardMap.put("billed", "build");
            forwardMap.put("board", "bored");
            forwardMap.put("boarder", "border");
            forwardMap.put("bold", "bowled");
            forwardMap.put("bolder", "boulder");
            forwardMap.put("brake", "break");
            forwardMap.put("bread", "bred");
            forwardMap.put("brewed", "brood");
            forwardMap.put("brews", "bruise");
            forwardMap.put("bridal", "bridle");
            forwardMap.put("brows", "browse");
            forwardMap.put("bussed", "bust");
            // Start of the three-way group buy/by/bye. Here "buy" → "by", the next entry gives
            // "by" → "bye", and the alternate map gives "buy" → "bye" in one step.
            forwardMap.put("buy", "by");
            forwardMap.put("by", "bye");
            forwardMap.put("cache", "cash");
            forwardMap.put("cached", "cashed");
            forwardMap.put("calendar", "calender");
            forwardMap.put("caller", "collar");
            forwardMap.put("capital", "capitol");
            forwardMap.put("carat", "caret");
            forwardMap.put("caret", "carrot");
            forwardMap.put("cede", "seed");
            forwardMap.put("ceding", "seeding");
            forwardMap.put("ceiling", "sealing");
            forwardMap.put("cell", "sell");
            forwardMap.put("cellar", "seller");
            forwardMap.put("census", "senses");
            // "cent" and "scent" point at each other, so applying get twice returns to "cent". A
            // loop that follows values until get returns null would never stop on this pair. The
            // third word "sent" appears only in the alternate tables.
            forwardMap.put("cent", "scent");
            forwardMap.put("scent", "cent");
            forwardMap.put("cents", "scents");
            // Forms the chain "cents" → "scents" → "sense". The alternate map also holds "cents" →
            // "sense", skipping the middle word.
            forwardMap.put("scents", "sense");
            forwardMap.put("cereal", "serial");
            forwardMap.put("chance", "chants");
            forwardMap.put("check", "czech");
            forwardMap.put("chews", "choose");
            forwardMap.put("chord", "cored");
            forwardMap.put("cored", "cord");
            forwardMap.put("chile", "chilly");
            forwardMap.put("chilly", "chilli");
            // Start of the chain "cite" → "site" → "sight". The next two pairs of entries repeat
            // it for the "-d" and "-s" forms, so all three forms of the group resolve the same
            // way.
            forwardMap.put("cite", "site");
            forwardMap.put("site", "sight");
            forwardMap.put("cited", "sited");
            forwardMap.put("sited", "sighted");
            forwardMap.put("cites", "sites");
            forwardMap.put("sites", "sights");
            forwardMap.put("close", "clothes");
            forwardMap.put("coarse", "course");
            forwardMap.put("colonel", "kernel");
            forwardMap.put("complement", "compliment");
            forwardMap.put("core", "corps");
            forwardMap.put("council", "counsel");
            forwardMap.put("creak", "creek");
            forwardMap.put("crews", "cruise");
            forwardMap.put("cue", "queue");
            forwardMap.put("dam", "damn");
            forwardMap.put("dammed", "damned");
            forwardMap.put("days", "daze");
            forwardMap.put("dear", "deer");
            forwardMap.put("dew", "due");
            forwardMap.put("due", "do");
            forwardMap.put("die", "dye");
            forwardMap.put("died", "dyed");
            forwardMap.put("dies", "dyes");
            forwardMap.put("discussed", "disgust");
            forwardMap.put("doe", "dough");
            forwardMap.put("doughs", "doze");
            forwardMap.put("dual", "duel");
            forwardMap.put("earn", "urn");
            forwardMap.put("elicit", "illicit");
            forwardMap.put("epic", "epoch");
            forwardMap.put("eunuchs", "unix");
            forwardMap.put("facts", "fax");
            forwardMap.put("faint", "feint");
            forwardMap.put("fair", "fare");
            forwardMap.put("fairing", "faring");
            forwardMap.put("fairy", "ferry");
            forwardMap.put("faze", "phase");
            forwardMap.put("fazed", "phased");
            forwardMap.put("feat", "feet");
            forwardMap.put("find", "fined");
            forwardMap.put("fir", "fur");
            forwardMap.put("fisher", "fissure");
            forwardMap.put("flea", "flee");
            forwardMap.put("flecks", "flex");
            forwardMap.put("flew", "flu");
            forwardMap.put("flour", "flower");
            forwardMap.put("for", "four");
            forwardMap.put("four", "fore");
            forwardMap.put("foreword", "forward");
            forwardMap.put("forth", "fourth");
            forwardMap.put("foul", "fowl");
            forwardMap.put("frees", "frieze");
            forwardMap.put("frieze", "freeze");
            forwardMap.put("gage", "gauge");
            forwardMap.put("gait", "gate");
            forwardMap.put("gaited", "gated");
            forwardMap.put("gays", "gaze");
            forwardMap.put("gene", "jean");
            forwardMap.put("gilled", "guild");
            // Sits among the "g" entries, but insertion order has no effect on lookups. A HashMap
            // finds keys by hash, and iterating over it does not follow the order of these puts.
            forwardMap.put("knew", "new");
            forwardMap.put("gored", "gourd");
            forwardMap.put("gorilla", "guerrilla");
            forwardMap.put("grade", "grayed");
            forwardMap.put("graft", "graphed");
            forwardMap.put("grate", "great");
            forwardMap.put("grays", "graze");
            forwardMap.put("grease", "greece");
            forwardMap.put("groan", "grown");
            forwardMap.put("guessed", "guest");
            forwardMap.put("guise", "guys");
            forwardMap.put("gym", "jim");
            forwardMap.put("hair", "hare");
            forwardMap.put("hairy", "harry");
            forwardMap.put("hall", "haul");
            forwardMap.put("halve", "have");
            forwardMap.put("halves", "haves");
            forwardMap.put("hangar", "hanger");
            forwardMap.put("harold", "herald");
            forwardMap.put("hay", "hey");
            // The apostrophe is part of the key. Contractions such as "he'd", "it's" and "we've"
            // match only when written with it.
            forwardMap.put("he'd", "heed");
            // Chain "he'll" → "heal" → "hill". The alternate map adds the direct pair "he'll" →
            // "hill".
            forwardMap.put("he'll", "heal");
            forwardMap.put("heal", "hill");
            forwardMap.put("hear", "here");
            forwardMap.put("heard", "herd");
            forwardMap.put("heroin", "heroine");
            forwardMap.put("hew", "hue");
            forwardMap.put("higher", "hire");
            forwardMap.put("him", "hymn");
            forwardMap.put("hoarse", "horse");
            forwardMap.put("hoes", "hose");
            forwardMap.put("hold", "holed");
            forwardMap.put("hole", "whole");
            forwardMap.put("holy", "wholly");
            forwardMap.put("hostel", "hostile");
            forwardMap.put("hour", "our");
            forwardMap.put("hours", "ours");
            forwardMap.put("idle", "idol");
            forwardMap.put("in", "inn");
            forwardMap.put("inc", "ink");
            forwardMap.put("incite", "insight");
            forwardMap.put("innocence", "innocents");
            forwardMap.put("inns", "ins");
            forwardMap.put("its", "it's");
            forwardMap.put("ill", "i'll");
            forwardMap.put("jam", "jamb");
            forwardMap.put("juggler", "jugular");
            forwardMap.put("knap", "nap");
            forwardMap.put("knead", "need");
            forwardMap.put("knight", "night");
            forwardMap.put("knot", "not");
            forwardMap.put("know", "no");
            forwardMap.put("knows", "nose");
            forwardMap.put("leach", "leech");
            forwardMap.put("lead", "led");
            forwardMap.put("leak", "leek");
            forwardMap.put("lean", "lien");
            forwardMap.put("leased", "least");
            forwardMap.put("lends", "lens");
            forwardMap.put("lessen", "lesson");
            forwardMap.put("lichen", "liken");
            forwardMap.put("lightening", "lightning");
            forwardMap.put("load", "lode");
            forwardMap.put("lode", "lowed");
            forwardMap.put("loan", "lone");
            forwardMap.put("loch", "lock");
            forwardMap.put("lochs", "locks");
            // Chain "lochs" → "locks" → "lox". "locks" is both the value of this entry's
            // predecessor and a key itself.
            forwardMap.put("locks", "lox");
            forwardMap.put("loop", "loupe");
            forwardMap.put("loot", "lute");
            forwardMap.put("lumbar", "lumber");
            forwardMap.put("mach", "mock");
            forwardMap.put("made", "maid");
            forwardMap.put("mail", "male");
            forwardMap.put("main", "mane");
            forwardMap.put("maize", "maze");
            forwardMap.put("mall", "maul");
            forwardMap.put("manner", "manor");
            forwardMap.put("marry", "merry");
            forwardMap.put("marshal", "martial");
            forwardMap.put("massed", "mast");
            forwardMap.put("meat", "meet");
            forwardMap.put("medal", "meddle");
            forwardMap.put("men's", "mends");
            forwardMap.put("metal", "mettle");
            forwardMap.put("might", "mite");
            forwardMap.put("mince", "mints");
            forwardMap.put("mind", "mined");
            forwardMap.put("miner", "minor");
            forwardMap.put("missed", "mist");
            forwardMap.put("moan", "mown");
            forwardMap.put("moat", "mote");
            forwardMap.put("mode", "mowed");
            forwardMap.put("moose", "mousse");
            forwardMap.put("moral", "morel");
            forwardMap.put("morn", "mourn");
            forwardMap.put("morning", "mourning");
            forwardMap.put("muscle", "mussel");
            forwardMap.put("muscles", "mussels");
            forwardMap.put("mustard", "mustered");
            forwardMap.put("naval", "navel");
            forwardMap.put("none", "nun");
            // Chain "oar" → "or" → "ore". The alternate map gives "oar" → "ore", so all three
            // words are reachable from "oar" in one lookup per table.
            forwardMap.put("oar", "or");
            forwardMap.put("or", "ore");
            forwardMap.put("oh", "owe");
            forwardMap.put("one", "won");
            forwardMap.put("overdo", "overdue");
            forwardMap.put("paced", "paste");
            forwardMap.put("packed", "pact");
            forwardMap.put("pail", "pale");
            forwardMap.put("pain", "pane");
            forwardMap.put("pair", "pear");
            // Chain "pair" → "pear" → "pare". "pear" appears as a value on the line above and as a
            // key here.
            forwardMap.put("pear", "pare");
            forwardMap.put("palate", "pallette");
            forwardMap.put("passed", "past");
            forwardMap.put("patience", "patients");
            forwardMap.put("pause", "paws");
            forwardMap.put("pea", "pee");
            forwardMap.put("peace", "piece");
            forwardMap.put("peak", "peek");
            forwardMap.put("peek", "pique");
            forwardMap.put("peal", "peel");
            forwardMap.put("pealed", "peeled");
            forwardMap.put("pedal", "peddle");
            forwardMap.put("peer", "pier");
            forwardMap.put("per", "purr");
            forwardMap.put("plain", "plane");
            forwardMap.put("planar", "planer");
            forwardMap.put("pleas", "please");
            forwardMap.put("plum", "plumb");
            forwardMap.put("polar", "poler");
            forwardMap.put("pole", "poll");
            forwardMap.put("poled", "polled");
            forwardMap.put("poor", "pore");
            forwardMap.put("pore", "pour");
            forwardMap.put("praise", "preys");
            forwardMap.put("preys", "prays");
            forwardMap.put("pray", "prey");
            // Chain "precedence" → "presidents" → "precedents". Two of the three words differ only
            // in spelling, so exact matching matters.
            forwardMap.put("precedence", "presidents");
            forwardMap.put("presidents", "precedents");
            forwardMap.put("presence", "presents");
            forwardMap.put("pride", "pryed");
            forwardMap.put("pries", "prize");
            forwardMap.put("prince", "prints");
            forwardMap.put("principal", "principle");
            forwardMap.put("profit", "prophet");
            forwardMap.put("pros", "prose");
            forwardMap.put("quarts", "quartz");
            forwardMap.put("racket", "racquet");
            forwardMap.put("rain", "reign");
            forwardMap.put("reign", "rein");
            forwardMap.put("raise", "raze");
            forwardMap.put("raze", "rays");
            forwardMap.put("rap", "wrap");
            forwardMap.put("rapped", "wrapped");
            // Chain "rapped" → "wrapped" → "rapt". The alternate map links "rapped" directly to
            // "rapt".
            forwardMap.put("wrapped", "rapt");
            forwardMap.put("read", "red");
            forwardMap.put("reads", "reeds");
            forwardMap.put("real", "reel");
            forwardMap.put("recede", "reseed");
            forwardMap.put("reek", "wreak");
            forwardMap.put("resisters", "resistors");
            forwardMap.put("rest", "wrest");
            forwardMap.put("retch", "wretch");
            forwardMap.put("right", "write");
            forwardMap.put("write", "rite");
            forwardMap.put("ring", "wring");
            forwardMap.put("road", "rowed");
            forwardMap.put("rowed", "rode");
            forwardMap.put("roam", "rome");
            forwardMap.put("role", "roll");
            forwardMap.put("root", "route");
            forwardMap.put("rose", "rows");
            forwardMap.put("rot", "wrought");
            forwardMap.put("rote", "wrote");
            forwardMap.put("rye", "wry");
            forwardMap.put("sail", "sale");
            forwardMap.put("saver", "savor");
            forwardMap.put("scene", "seen");
            forwardMap.put("sea", "see");
            forwardMap.put("seam", "seem");
            forwardMap.put("seams", "seems");
            forwardMap.put("sear", "seer");
            forwardMap.put("seas", "seize");
            forwardMap.put("seize", "sees");
            forwardMap.put("sects", "sex");
            forwardMap.put("serf", "surf");
            forwardMap.put("serge", "surge");
            forwardMap.put("sew", "so");
            // Chain "sew" → "so" → "sow". get("so") returns "sow", not "sew", because "sew" is
            // reached only through the reverse map.
            forwardMap.put("so", "sow");
            forwardMap.put("sewer", "sower");
            forwardMap.put("shake", "sheik");
            forwardMap.put("shall", "shell");
            forwardMap.put("shear", "sheer");
            forwardMap.put("shears", "sheers");
            forwardMap.put("side", "sighed");
            forwardMap.put("sighs", "size");
            forwardMap.put("sink", "synch");
            forwardMap.put("slay", "sleigh");
            forwardMap.put("sleight", "slight");
            forwardMap.put("soar", "sore");
            forwardMap.put("soared", "sword");
            forwardMap.put("sole", "soul");
            forwardMap.put("some", "sum");
            forwardMap.put("son", "sun");
            forwardMap.put("sonny", "sunny");
            forwardMap.put("soot", "suit");
            forwardMap.put("sordid", "sorted");
            forwardMap.put("spade", "spayed");
            forwardMap.put("stair", "stare");
            forwardMap.put("stake", "steak");
            forwardMap.put("stationary", "stationery");
            forwardMap.put("steal", "steel");
            forwardMap.put("straight", "strait");
            forwardMap.put("succor", "sucker");
            forwardMap.put("suede", "swayed");
            forwardMap.put("suite", "sweet");
            forwardMap.put("summary", "summery");
            forwardMap.put("sundae", "sunday");
            forwardMap.put("tacks", "tax");
            forwardMap.put("tail", "tale");
            forwardMap.put("tailer", "tailor");
            forwardMap.put("taught", "taut");
            forwardMap.put("tea", "tee");
            forwardMap.put("team", "teem");
            forwardMap.put("teaming", "teeming");
            forwardMap.put("tear", "tier");
            forwardMap.put("teas", "tease");
            forwardMap.put("tease", "tees");
            forwardMap.put("tense", "tents");
            forwardMap.put("thai", "tie");
            forwardMap.put("the", "thee");
            forwardMap.put("their", "there");
            // Chain "their" → "there" → "they're". The alternate map gives "their" → "they're".
            forwardMap.put("there", "they're");
            forwardMap.put("threw", "through");
            forwardMap.put("throe", "throw");
            forwardMap.put("throes", "throws");
            forwardMap.put("throne", "thrown");
            forwardMap.put("thyme", "time");
            forwardMap.put("tide", "tied");
            forwardMap.put("tighten", "titan");
            // Chain "to" → "too" → "two". To collect both partners of "to", read "too" here and
            // "two" from the alternate map.
            forwardMap.put("to", "too");
            forwardMap.put("too", "two");
            forwardMap.put("toad", "toed");
            forwardMap.put("toed", "towed");
            forwardMap.put("toe", "tow");
            forwardMap.put("told", "tolled");
            forwardMap.put("tole", "toll");
            forwardMap.put("tracked", "tract");
            forwardMap.put("vain", "vane");
            forwardMap.put("vane", "vein");
            forwardMap.put("vale", "veil");
            forwardMap.put("vary", "very");
            forwardMap.put("verses", "versus");
            forwardMap.put("vial", "vile");
            forwardMap.put("vice", "vise");
            forwardMap.put("wail", "whale");
            forwardMap.put("waist", "waste");
            forwardMap.put("wait", "weight");
            forwardMap.put("waive", "wave");
            forwardMap.put("waiver", "waver");
            forwardMap.put("wales", "whales");
            forwardMap.put("walk", "wok");
            forwardMap.put("walks", "woks");
            forwardMap.put("want", "wont");
            forwardMap.put("war", "wore");
            forwardMap.put("ware", "wear");
            forwardMap.put("wear", "where");
            forwardMap.put("warn", "worn");
            forwardMap.put("warship", "worship");
            forwardMap.put("way", "weigh");
            forwardMap.put("we'd", "weed");
            forwardMap.put("we'll", "wheel");
            // Chain "we'll" → "wheel" → "will". Its reverse lookups "will" → "wheel" → "we'll" are
            // in getReverseMap.
            forwardMap.put("wheel", "will");
            forwardMap.put("we've", "weave");
            forwardMap.put("weak", "week");
            forwardMap.put("wheeled", "wield");
            forwardMap.put("weather", "whether");
            forwardMap.put("wet", "whet");
            forwardMap.put("which", "witch");
            forwardMap.put("whine", "wine");
            // Chain "whined" → "wind" → "wined". "wind" is both this entry's value and the next
            // entry's key.
            forwardMap.put("whined", "wind");
            forwardMap.put("wind", "wined");
            forwardMap.put("whirled", "world");
            forwardMap.put("whirred", "word");
            forwardMap.put("who's", "whose");
            forwardMap.put("wood", "would");
            // This is the last of the 406 puts. From here until the process ends, the table has
            // exactly these entries unless a caller changes the returned map.
            forwardMap.put("you're", "your");
        }

        // Returns the shared instance, not a copy. The same object comes back on every call.
        return forwardMap;
    }

    /**
     * Returns the backward table, filling it on the first call. Its entries are written out here
     * rather than computed from forwardMap, so adding or changing a forward pair has no effect
     * here. The matching swapped pair must be added below by hand, or reverse lookups of the new
     * word return null.
     */
    public static HashMap<String, String> getReverseMap() {
        // Same fill-once guard as the forward getter. The first call builds the map, and later
        // calls return it unchanged.
        if (reverseMap == null) {
            // Uses HashMap's default capacity of 16, so the table rehashes several times while the
            // 406 entries below are added. Lookups give the same results either way.
            reverseMap = new HashMap<String, String>();
            // Each entry swaps the key and value of a forward pair, in the same order. "affect" →
            // "effect" becomes "effect" → "affect".
            reverseMap.put("effect", "affect");
            reverseMap.put("heir", "air");
            reverseMap.put("isle", "aisle");
            reverseMap.put("aloud", "allowed");
            reverseMap.put("alter", "altar");
            reverseMap.put("aunt", "ant");
            reverseMap.put("assent", "ascent");
            reverseMap.put("eight", "ate");
            reverseMap.put("banned", "band");
            reverseMap.put("bear", "bare");
            reverseMap.put("barren", "baron");
            reverseMap.put("bury", "berry");
            reverseMap.put("bass", "base");
            reverseMap.put("baste", "based");
            reverseMap.put("basis", "bases");
            // Reverse of the forward chain "bean" → "been" → "bin". Here "bin" → "been" (two lines
            // down) and "been" → "bean", so repeated lookups walk the chain backwards.
            reverseMap.put("been", "bean");
            reverseMap.put("beet", "beat");
            reverseMap.put("bin", "been");
            reverseMap.put("byte", "bite");
            reverseMap.put("build", "billed");
            reverseMap.put("bored", "board");
            reverseMap.put("border", "boarder");
            reverseMap.put("bowled", "bold");
            reverseMap.put("boulder", "bolder");
            reverseMap.put("break", "brake");
            reverseMap.put("bred", "bread");
            reverseMap.put("brood", "brewed");
            reverseMap.put("bruise", "brews");
            reverseMap.put("bridle", "bridal");
            reverseMap.put("browse", "brows");
            reverseMap.put("bust", "bussed");
            // "by" maps back to "buy" and "bye" maps back to "by". The reverse of "bye" is
            // therefore "by", and "buy" is reached from "bye" only through the alternate reverse
            // map.
            reverseMap.put("by", "buy");
            reverseMap.put("bye", "by");
            reverseMap.put("cash", "cache");
            reverseMap.put("cashed", "cached");
            reverseMap.put("calender", "calendar");
            reverseMap.put("collar", "caller");
            reverseMap.put("capitol", "capital");
            reverseMap.put("caret", "carat");
            reverseMap.put("carrot", "caret");
            reverseMap.put("seed", "cede");
            reverseMap.put("seeding", "ceding");
            reverseMap.put("sealing", "ceiling");
            reverseMap.put("sell", "cell");
            reverseMap.put("seller", "cellar");
            reverseMap.put("senses", "census");
            // Because the forward pair "cent"/"scent" points both ways, the swapped entries are
            // the same two mappings again. Either table gives the same answer for these words.
            reverseMap.put("scent", "cent");
            reverseMap.put("cent", "scent");
            reverseMap.put("scents", "cents");
            reverseMap.put("sense", "scents");
            reverseMap.put("serial", "cereal");
            reverseMap.put("chants", "chance");
            reverseMap.put("czech", "check");
            reverseMap.put("choose", "chews");
            reverseMap.put("cored", "chord");
            reverseMap.put("cord", "cored");
            reverseMap.put("chilly", "chile");
            reverseMap.put("chilli", "chilly");
            reverseMap.put("site", "cite");
            reverseMap.put("sight", "site");
            reverseMap.put("sited", "cited");
            reverseMap.put("sighted", "sited");
            reverseMap.put("sites", "cites");
            reverseMap.put("sights", "sites");
            reverseMap.put("clothes", "close");
            reverseMap.put("course", "coarse");
            reverseMap.put("kernel", "colonel");
            reverseMap.put("compliment", "complement");
            reverseMap.put("corps", "core");
            reverseMap.put("counsel", "council");
            reverseMap.put("creek", "creak");
            reverseMap.put("cruise", "crews");
            reverseMap.put("queue", "cue");
            reverseMap.put("damn", "dam");
            reverseMap.put("damned", "dammed");
            reverseMap.put("daze", "days");
            reverseMap.put("deer", "dear");
            reverseMap.put("due", "dew");
            reverseMap.put("do", "due");
            reverseMap.put("dye", "die");
            reverseMap.put("dyed", "died");
            reverseMap.put("dyes", "dies");
            reverseMap.put("disgust", "discussed");
            reverseMap.put("dough", "doe");
            reverseMap.put("doze", "doughs");
            reverseMap.put("duel", "dual");
            reverseMap.put("urn", "earn");
            reverseMap.put("illicit", "elicit");
            reverseMap.put("epoch", "epic");
            reverseMap.put("unix", "eunuchs");
            reverseMap.put("fax", "facts");
            reverseMap.put("feint", "faint");
            reverseMap.put("fare", "fair");
            reverseMap.put("faring", "fairing");
            reverseMap.put("ferry", "fairy");
            reverseMap.put("phase", "faze");
            reverseMap.put("phased", "fazed");
            reverseMap.put("feet", "feat");
            reverseMap.put("fined", "find");
            reverseMap.put("fur", "fir");
            reverseMap.put("fissure", "fisher");
            reverseMap.put("flee", "flea");
            reverseMap.put("flex", "flecks");
            reverseMap.put("flu", "flew");
            reverseMap.put("flower", "flour");
            reverseMap.put("four", "for");
            reverseMap.put("fore", "four");
            reverseMap.put("forward", "foreword");
            reverseMap.put("fourth", "forth");
            reverseMap.put("fowl", "foul");
            reverseMap.put("frieze", "frees");
            reverseMap.put("freeze", "frieze");
            reverseMap.put("gauge", "gage");
            reverseMap.put("gate", "gait");
            reverseMap.put("gated", "gaited");
            reverseMap.put("gaze", "gays");
            reverseMap.put("jean", "gene");
            reverseMap.put("guild", "gilled");
            reverseMap.put("new", "knew");
            reverseMap.put("gourd", "gored");
            reverseMap.put("guerrilla", "gorilla");
            reverseMap.put("grayed", "grade");
            reverseMap.put("graphed", "graft");
            reverseMap.put("great", "grate");
            reverseMap.put("graze", "grays");
            reverseMap.put("greece", "grease");
            reverseMap.put("grown", "groan");
            reverseMap.put("guest", "guessed");
            reverseMap.put("guys", "guise");
            reverseMap.put("jim", "gym");
            reverseMap.put("hare", "hair");
            reverseMap.put("harry", "hairy");
            reverseMap.put("haul", "hall");
            reverseMap.put("have", "halve");
            reverseMap.put("haves", "halves");
            reverseMap.put("hanger", "hangar");
            reverseMap.put("herald", "harold");
            reverseMap.put("hey", "hay");
            reverseMap.put("heed", "he'd");
            // "heal" returns "he'll" and "hill" returns "heal", reversing the forward chain one
            // step at a time.
            reverseMap.put("heal", "he'll");
            reverseMap.put("hill", "heal");
            reverseMap.put("here", "hear");
            reverseMap.put("herd", "heard");
            reverseMap.put("heroine", "heroin");
            reverseMap.put("hue", "hew");
            reverseMap.put("hire", "higher");
            reverseMap.put("hymn", "him");
            reverseMap.put("horse", "hoarse");
            reverseMap.put("hose", "hoes");
            reverseMap.put("holed", "hold");
            reverseMap.put("whole", "hole");
            reverseMap.put("wholly", "holy");
            reverseMap.put("hostile", "hostel");
            reverseMap.put("our", "hour");
            reverseMap.put("ours", "hours");
            reverseMap.put("idol", "idle");
            reverseMap.put("inn", "in");
            reverseMap.put("ink", "inc");
            reverseMap.put("insight", "incite");
            reverseMap.put("innocents", "innocence");
            reverseMap.put("ins", "inns");
            reverseMap.put("it's", "its");
            reverseMap.put("i'll", "ill");
            reverseMap.put("jamb", "jam");
            reverseMap.put("jugular", "juggler");
            reverseMap.put("nap", "knap");
            reverseMap.put("need", "knead");
            reverseMap.put("night", "knight");
            reverseMap.put("not", "knot");
            reverseMap.put("no", "know");
            reverseMap.put("nose", "knows");
            reverseMap.put("leech", "leach");
            reverseMap.put("led", "lead");
            reverseMap.put("leek", "leak");
            reverseMap.put("lien", "lean");
            reverseMap.put("least", "leased");
            reverseMap.put("lens", "lends");
            reverseMap.put("lesson", "lessen");
            reverseMap.put("liken", "lichen");
            reverseMap.put("lightning", "lightening");
            reverseMap.put("lode", "load");
            reverseMap.put("lowed", "lode");
            reverseMap.put("lone", "loan");
            reverseMap.put("lock", "loch");
            reverseMap.put("locks", "lochs");
            reverseMap.put("lox", "locks");
            reverseMap.put("loupe", "loop");
            reverseMap.put("lute", "loot");
            reverseMap.put("lumber", "lumbar");
            reverseMap.put("mock", "mach");
            reverseMap.put("maid", "made");
            reverseMap.put("male", "mail");
            reverseMap.put("mane", "main");
            reverseMap.put("maze", "maize");
            reverseMap.put("maul", "mall");
            reverseMap.put("manor", "manner");
            reverseMap.put("merry", "marry");
            reverseMap.put("martial", "marshal");
            reverseMap.put("mast", "massed");
            reverseMap.put("meet", "meat");
            reverseMap.put("meddle", "medal");
            reverseMap.put("mends", "men's");
            reverseMap.put("mettle", "metal");
            reverseMap.put("mite", "might");
            reverseMap.put("mints", "mince");
            reverseMap.put("mined", "mind");
            reverseMap.put("minor", "miner");
            reverseMap.put("mist", "missed");
            reverseMap.put("mown", "moan");
            reverseMap.put("mote", "moat");
            reverseMap.put("mowed", "mode");
            reverseMap.put("mousse", "moose");
            reverseMap.put("morel", "moral");
            reverseMap.put("mourn", "morn");
            reverseMap.put("mourning", "morning");
            reverseMap.put("mussel", "muscle");
            reverseMap.put("mussels", "muscles");
            reverseMap.put("mustered", "mustard");
            reverseMap.put("navel", "naval");
            reverseMap.put("nun", "none");
            // "or" maps back to "oar" and "ore" maps back to "or". Starting from "ore" takes two
            // lookups here to reach "oar", or one in the alternate reverse map.
            reverseMap.put("or", "oar");
            reverseMap.put("ore", "or");
            reverseMap.put("owe", "oh");
            reverseMap.put("won", "one");
            reverseMap.put("overdue", "overdo");
            reverseMap.put("paste", "paced");
            reverseMap.put("pact", "packed");
            reverseMap.put("pale", "pail");
            reverseMap.put("pane", "pain");
            reverseMap.put("pear", "pair");
            reverseMap.put("pare", "pear");
            reverseMap.put("pallette", "palate");
            reverseMap.put("past", "passed");
            reverseMap.put("patients", "patience");
            reverseMap.put("paws", "pause");
            reverseMap.put("pee", "pea");
            reverseMap.put("piece", "peace");
            reverseMap.put("peek", "peak");
            reverseMap.put("pique", "peek");
            reverseMap.put("peel", "peal");
            reverseMap.put("peeled", "pealed");
            reverseMap.put("peddle", "pedal");
            reverseMap.put("pier", "peer");
            reverseMap.put("purr", "per");
            reverseMap.put("plane", "plain");
            reverseMap.put("planer", "planar");
            reverseMap.put("please", "pleas");
            reverseMap.put("plumb", "plum");
            reverseMap.put("poler", "polar");
            reverseMap.put("poll", "pole");
            reverseMap.put("polled", "poled");
            reverseMap.put("pore", "poor");
            reverseMap.put("pour", "pore");
            reverseMap.put("preys", "praise");
            reverseMap.put("prays", "preys");
            reverseMap.put("prey", "pray");
            reverseMap.put("presidents", "precedence");
            reverseMap.put("precedents", "presidents");
            reverseMap.put("presents", "presence");
            reverseMap.put("pryed", "pride");
            reverseMap.put("prize", "pries");
            reverseMap.put("prints", "prince");
            reverseMap.put("principle", "principal");
            reverseMap.put("prophet", "profit");
            reverseMap.put("prose", "pros");
            reverseMap.put("quartz", "quarts");
            reverseMap.put("racquet", "racket");
            reverseMap.put("reign", "rain");
            reverseMap.put("rein", "reign");
            reverseMap.put("raze", "raise");
            reverseMap.put("rays", "raze");
            reverseMap.put("wrap", "rap");
            reverseMap.put("wrapped", "rapped");
            reverseMap.put("rapt", "wrapped");
            reverseMap.put("red", "read");
            reverseMap.put("reeds", "reads");
            reverseMap.put("reel", "real");
            reverseMap.put("reseed", "recede");
            reverseMap.put("wreak", "reek");
            reverseMap.put("resistors", "resisters");
            reverseMap.put("wrest", "rest");
            reverseMap.put("wretch", "retch");
            reverseMap.put("write", "right");
            reverseMap.put("rite", "write");
            reverseMap.put("wring", "ring");
            reverseMap.put("rowed", "road");
            reverseMap.put("rode", "rowed");
            reverseMap.put("rome", "roam");
            reverseMap.put("roll", "role");
            reverseMap.put("route", "root");
            reverseMap.put("rows", "rose");
            reverseMap.put("wrought", "rot");
            reverseMap.put("wrote", "rote");
            reverseMap.put("wry", "rye");
            reverseMap.put("sale", "sail");
            reverseMap.put("savor", "saver");
            reverseMap.put("seen", "scene");
            reverseMap.put("see", "sea");
            reverseMap.put("seem", "seam");
            reverseMap.put("seems", "seams");
            reverseMap.put("seer", "sear");
            reverseMap.put("seize", "seas");
            reverseMap.put("sees", "seize");
            reverseMap.put("sex", "sects");
            reverseMap.put("surf", "serf");
            reverseMap.put("surge", "serge");
            reverseMap.put("so", "sew");
            // "sow" maps back to "so", which maps back to "sew", the reverse of the forward chain
            // "sew" → "so" → "sow".
            reverseMap.put("sow", "so");
            reverseMap.put("sower", "sewer");
            reverseMap.put("sheik", "shake");
            reverseMap.put("shell", "shall");
            reverseMap.put("sheer", "shear");
            reverseMap.put("sheers", "shears");
            reverseMap.put("sighed", "side");
            reverseMap.put("size", "sighs");
            reverseMap.put("synch", "sink");
            reverseMap.put("sleigh", "slay");
            reverseMap.put("slight", "sleight");
            reverseMap.put("sore", "soar");
            reverseMap.put("sword", "soared");
            reverseMap.put("soul", "sole");
            reverseMap.put("sum", "some");
            reverseMap.put("sun", "son");
            reverseMap.put("sunny", "sonny");
            reverseMap.put("suit", "soot");
            reverseMap.put("sorted", "sordid");
            reverseMap.put("spayed", "spade");
            reverseMap.put("stare", "stair");
            reverseMap.put("steak", "stake");
            reverseMap.put("stationery", "stationary");
            reverseMap.put("steel", "steal");
            reverseMap.put("strait", "straight");
            reverseMap.put("sucker", "succor");
            reverseMap.put("swayed", "suede");
            reverseMap.put("sweet", "suite");
            reverseMap.put("summery", "summary");
            reverseMap.put("sunday", "sundae");
            reverseMap.put("tax", "tacks");
            reverseMap.put("tale", "tail");
            reverseMap.put("tailor", "tailer");
            reverseMap.put("taut", "taught");
            reverseMap.put("tee", "tea");
            reverseMap.put("teem", "team");
            reverseMap.put("teeming", "teaming");
            reverseMap.put("tier", "tear");
            reverseMap.put("tease", "teas");
            reverseMap.put("tees", "tease");
            reverseMap.put("tents", "tense");
            reverseMap.put("tie", "thai");
            reverseMap.put("thee", "the");
            // "there" maps back to "their" and "they're" maps back to "there". Each reverse step
            // undoes exactly one forward step.
            reverseMap.put("there", "their");
            reverseMap.put("they're", "there");
            reverseMap.put("through", "threw");
            reverseMap.put("throw", "throe");
            reverseMap.put("throws", "throes");
            reverseMap.put("thrown", "throne");
            reverseMap.put("time", "thyme");
            reverseMap.put("tied", "tide");
            reverseMap.put("titan", "tighten");
            // get("two") here returns "too", not "to". "two" → "to" lives only in the alternate
            // reverse map.
            reverseMap.put("too", "to");
            reverseMap.put("two", "too");
            reverseMap.put("toed", "toad");
            reverseMap.put("towed", "toed");
            reverseMap.put("tow", "toe");
            reverseMap.put("tolled", "told");
            reverseMap.put("toll", "tole");
            reverseMap.put("tract", "tracked");
            reverseMap.put("vane", "vain");
            reverseMap.put("vein", "vane");
            reverseMap.put("veil", "vale");
            reverseMap.put("very", "vary");
            reverseMap.put("versus", "verses");
            reverseMap.put("vile", "vial");
            reverseMap.put("vise", "vice");
            reverseMap.put("whale", "wail");
            reverseMap.put("waste", "waist");
            reverseMap.put("weight", "wait");
            reverseMap.put("wave", "waive");
            reverseMap.put("waver", "waiver");
            reverseMap.put("whales", "wales");
            reverseMap.put("wok", "walk");
            reverseMap.put("woks", "walks");
            reverseMap.put("wont", "want");
            reverseMap.put("wore", "war");
            reverseMap.put("wear", "ware");
            reverseMap.put("where", "wear");
            reverseMap.put("worn", "warn");
            reverseMap.put("worship", "warship");
            reverseMap.put("weigh", "way");
            reverseMap.put("weed", "we'd");
            reverseMap.put("wheel", "we'll");
            reverseMap.put("will", "wheel");
            reverseMap.put("weave", "we've");
            reverseMap.put("week", "weak");
            reverseMap.put("wield", "wheeled");
            reverseMap.put("whether", "weather");
            reverseMap.put("whet", "wet");
            reverseMap.put("witch", "which");
            reverseMap.put("wine", "whine");
            // "wind" maps back to "whined" and "wined" maps back to "wind". These mirror the
            // forward pairs "whined" → "wind" and "wind" → "wined".
            reverseMap.put("wind", "whined");
            reverseMap.put("wined", "wind");
            reverseMap.put("world", "whirled");
            reverseMap.put("word", "whirred");
            reverseMap.put("whose", "who's");
            reverseMap.put("would", "wood");
            // Last of the 406 swapped entries. The count matches the forward table, one reverse
            // entry per forward put.
            reverseMap.put("your", "you're");
        }

        // Returns the shared reverse instance. Changes a caller makes to it persist for every
        // later caller.
        return reverseMap;

    }

    /**
     * Returns the table of second partners, filling it on the first call. Each of its 36 words
     * belongs to a group of three homophones, and get returns null for any word outside those
     * groups. For 34 entries the value is the word two steps along the forward chain. "buy" →
     * "bye" skips "by". The two exceptions are "carrot" and "cent", described below.
     */
    public static HashMap<String, String> getAlternateForwardMap() {
        // Fill-once guard, as in the other getters. The first call runs the 36 puts, and later
        // calls return the existing map.
        if (alternateForwardMap == null) {
            // Default capacity, same as the reverse map. Only 36 entries are added here.
            alternateForwardMap = new HashMap<String, String>();
            // The forward map gives "buy" → "by" and "by" → "bye". This entry reaches "bye"
            // directly.
            alternateForwardMap.put("buy", "bye");
            // "carrot" is not a forward key. The forward chain runs "carat" → "caret" → "carrot",
            // so this entry links the end of that chain back to its start, unlike the other
            // entries, which point forward.
            alternateForwardMap.put("carrot", "carat");
            // "sent" appears in none of the forward or reverse entries. This pair and its inverse
            // are the only way to reach it from "cent", whose forward partner "scent" points
            // straight back to "cent".
            alternateForwardMap.put("cent", "sent");
            alternateForwardMap.put("cents", "sense");
            alternateForwardMap.put("chord", "cord");
            alternateForwardMap.put("chile", "chilli");
            // Skips the middle of the forward chain "cite" → "site" → "sight". The next two
            // entries do the same for "cited" and "cites".
            alternateForwardMap.put("cite", "sight");
            alternateForwardMap.put("cited", "sighted");
            alternateForwardMap.put("cites", "sights");
            alternateForwardMap.put("dew", "do");
            alternateForwardMap.put("for", "fore");
            alternateForwardMap.put("frees", "freeze");
            alternateForwardMap.put("he'll", "hill");
            alternateForwardMap.put("load", "lowed");
            alternateForwardMap.put("lochs", "lox");
            alternateForwardMap.put("oar", "ore");
            alternateForwardMap.put("pair", "pare");
            alternateForwardMap.put("peak", "pique");
            alternateForwardMap.put("poor", "pour");
            alternateForwardMap.put("praise", "prays");
            alternateForwardMap.put("precedence", "precedents");
            // The forward map gives "rain" → "reign" → "rein". This entry gives "rein" from "rain"
            // in one lookup.
            alternateForwardMap.put("rain", "rein");
            alternateForwardMap.put("raise", "rays");
            alternateForwardMap.put("rapped", "rapt");
            alternateForwardMap.put("right", "rite");
            alternateForwardMap.put("road", "rode");
            alternateForwardMap.put("seas", "sees");
            alternateForwardMap.put("sew", "sow");
            alternateForwardMap.put("teas", "tees");
            alternateForwardMap.put("their", "they're");
            // Together with the forward entry "to" → "too", this gives both other words in the
            // group from "to" alone.
            alternateForwardMap.put("to", "two");
            alternateForwardMap.put("toad", "towed");
            alternateForwardMap.put("vain", "vein");
            alternateForwardMap.put("ware", "where");
            alternateForwardMap.put("we'll", "will");
            // Last of the 36 entries. Each one appears swapped in the alternate reverse map below.
            alternateForwardMap.put("whined", "wined");
        }

        // Returns the shared instance, not a copy, so a caller's edits are seen by every later
        // caller.
        return alternateForwardMap;
    }

    /**
     * Returns the inverse of the alternate forward table, filling it on the first call. Each of
     * its 36 entries is an alternate forward pair with key and value swapped, in the same order.
     * Like the reverse map, it is written out by hand, so adding an alternate forward pair needs a
     * matching entry here.
     */
    public static HashMap<String, String> getAlternateReverseMap() {
        // Fill-once guard. The map is built on the first call and reused on every later call.
        if (alternateReverseMap == null) {
            // Default capacity, which is enough for the 36 entries added below.
            alternateReverseMap = new HashMap<String, String>();

            // Reverses "buy" → "bye". The plain reverse map gives "bye" → "by", so the two reverse
            // tables together yield both other words in the group.
            alternateReverseMap.put("bye", "buy");
            // Reverses the exceptional pair "carrot" → "carat", so here "carat" leads back to
            // "carrot" in one step.
            alternateReverseMap.put("carat", "carrot");
            // "sent" is a key only in this table. get("sent") on the plain reverse map returns
            // null.
            alternateReverseMap.put("sent", "cent");
            alternateReverseMap.put("sense", "cents");
            alternateReverseMap.put("cord", "chord");
            alternateReverseMap.put("chilli", "chile");
            alternateReverseMap.put("sight", "cite");
            alternateReverseMap.put("sighted", "cited");
            alternateReverseMap.put("sights", "cites");
            alternateReverseMap.put("do", "dew");
            alternateReverseMap.put("fore", "for");
            alternateReverseMap.put("freeze", "frees");
            alternateReverseMap.put("hill", "he'll");
            alternateReverseMap.put("lowed", "load");
            alternateReverseMap.put("lox", "lochs");
            alternateReverseMap.put("ore", "oar");
            alternateReverseMap.put("pare", "pair");
            alternateReverseMap.put("pique", "peak");
            alternateReverseMap.put("pour", "poor");
            alternateReverseMap.put("prays", "praise");
            alternateReverseMap.put("precedents", "precedence");
            alternateReverseMap.put("rein", "rain");
            alternateReverseMap.put("rays", "raise");
            alternateReverseMap.put("rapt", "rapped");
            alternateReverseMap.put("rite", "right");
            alternateReverseMap.put("rode", "road");
            alternateReverseMap.put("sees", "seas");
            alternateReverseMap.put("sow", "sew");
            alternateReverseMap.put("tees", "teas");
            alternateReverseMap.put("they're", "their");
            // "two" → "to" completes the group. The plain reverse map gives "two" → "too", and
            // this gives the remaining word.
            alternateReverseMap.put("two", "to");
            alternateReverseMap.put("towed", "toad");
            alternateReverseMap.put("vein", "vain");
            alternateReverseMap.put("where", "ware");
            alternateReverseMap.put("will", "we'll");
            // Last of the 36 inverted pairs. The count matches the alternate forward table.
            alternateReverseMap.put("wined", "whined");
        }

        // Returns the shared alternate reverse instance. The same map object comes back on every
        // call.
        return alternateReverseMap;
    }
}
