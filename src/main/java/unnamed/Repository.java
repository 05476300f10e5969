/*
 * Holds a project configuration rooted at a directory. load parses a source text into an
 * ElementNode and fills in the main class, name mappings, package, class path, keep, exclude and
 * dont-warn rules, an ignored list, a threshold, a cache file and a flag. File reads go through
 * checkPath and are resolved under root. Rule sets keep literal names, while compileRules moves
 * pattern entries out into compiled expressions. isKept and isExcluded therefore test the literal
 * set first and the compiled rules second. load must run before the lookup methods give meaningful
 * answers.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

class Repository extends ArchiveSource {
    /**
     * Base directory for file reads, relative class-path entries and the cache file.
     */
    File root;

    File cacheFile;

    String mainClass;

    String packageName;

    String classPath;

    /**
     * Maps an internal class name to an internal target name; load throws if it is still empty
     * after parsing.
     */
    HashMap mappings = new HashMap();

    Vector ignoredList;

    ResourceLoader classProvider;

    /**
     * Literal keep names left after compileRules removed the wildcard entries; null when the key
     * is absent or not a list.
     */
    HashSet keepSet;

    HashSet excludeSet;

    /**
     * Compiled patterns taken from keepSet; null when there were none.
     */
    HashSet keepRules;

    HashSet excludeRules;

    HashSet dontWarnRules;

    /**
     * Falls back to PathConstants.threshold when the key is absent.
     */
    int threshold;

    boolean enabled;

    boolean flag;

    HashSet keepPatterns = null;

    HashSet dontWarnPatterns = null;

    private static String parentDirMarker = "";
    private static String parentDirMessage = "";
    private static String classSuffix = "";
    private static String enabledKey = "";
    private static String mainClassKey = "";
    private static String fromKey = "";
    private static String toKey = "";
    private static String mappingsKey = "";
    private static String badMappingsMessage = "";
    private static String badEntryMessage = "";
    private static String toEntryKey = "";
    private static String noMappingsMessage = "";
    private static String packageKey = "";
    private static String classPathKey = "";
    private static String defaultClassPath = "";
    private static String badClassPathMessage = "";
    private static String keepKey = "";
    private static String excludeKey = "";
    private static String dontWarnKey = "";
    private static String ignoredKey = "";
    private static String thresholdKey = "";
    private static String cacheFileKey = "";
    private static String flagKey = "";
    private static String notListMessage = "";
    private static String absolutePrefix = "";
    private static String classPathReplacement = "";
    private static String slashFind = "";
    private static String slashReplacement = "";
    private static String descriptorPrefix = "";
    private static String descriptorSuffix = "";
    private static String invalidPatternPrefix = "";
    private static String invalidPatternSuffix = "";

    static {
        parentDirMarker = xorDecode(parentDirMarker);
        parentDirMessage = xorDecode(parentDirMessage);
        classSuffix = xorDecode(classSuffix);
        enabledKey = xorDecode(enabledKey);
        mainClassKey = xorDecode(mainClassKey);
        fromKey = xorDecode(fromKey);
        toKey = xorDecode(toKey);
        mappingsKey = xorDecode(mappingsKey);
        badMappingsMessage = xorDecode(badMappingsMessage);
        badEntryMessage = xorDecode(badEntryMessage);
        toEntryKey = xorDecode(toEntryKey);
        noMappingsMessage = xorDecode(noMappingsMessage);
        packageKey = xorDecode(packageKey);
        classPathKey = xorDecode(classPathKey);
        defaultClassPath = xorDecode(defaultClassPath);
        badClassPathMessage = xorDecode(badClassPathMessage);
        keepKey = xorDecode(keepKey);
        excludeKey = xorDecode(excludeKey);
        dontWarnKey = xorDecode(dontWarnKey);
        ignoredKey = xorDecode(ignoredKey);
        thresholdKey = xorDecode(thresholdKey);
        cacheFileKey = xorDecode(cacheFileKey);
        flagKey = xorDecode(flagKey);
        notListMessage = xorDecode(notListMessage);
        absolutePrefix = xorDecode(absolutePrefix);
        classPathReplacement = xorDecode(classPathReplacement);
        slashFind = xorDecode(slashFind);
        slashReplacement = xorDecode(slashReplacement);
        descriptorPrefix = xorDecode(descriptorPrefix);
        descriptorSuffix = xorDecode(descriptorSuffix);
        invalidPatternPrefix = xorDecode(invalidPatternPrefix);
        invalidPatternSuffix = xorDecode(invalidPatternSuffix);
    }

    Repository(File root) {
        this.root = root;
    }

    /**
     * Reads the file at path under root as text, after checkPath has passed; readBytes does the
     * same for raw bytes.
     */
    public String resolve(String path) throws IOException {
        this.checkPath(path);
        return FileUtils.readText((new File(this.root, path)).getPath());
    }

    public byte[] readBytes(String path) throws IOException {
        this.checkPath(path);
        return FileUtils.readBytes((new File(this.root, path)).getPath());
    }

    /**
     * Throws before any file is opened when path contains the fixed marker substring anywhere.
     */
    void checkPath(String path) throws IOException {
        if (path.indexOf(parentDirMarker) >= 0) {
            throw new IOException(parentDirMessage);
        }
    }

    /**
     * The id is the main class name, which stays null until load finds one.
     */
    public String getId() {
        return this.mainClass;
    }

    public Map getEntries() {
        return this.mappings;
    }

    public Vector getIgnoredList() {
        return this.ignoredList;
    }

    /**
     * Null passes through. A name ending in classSuffix loses its last six characters, then dots
     * become slashes, so com.x.Y without the suffix becomes com/x/Y.
     */
    static String toInternalName(String name) {
        if (name == null) {
            return null;
        } else {
            if (name.endsWith(classSuffix)) {
                name = name.substring(0, name.length() - 6);
            }

            return name.replace('.', '/');
        }
    }

    void load(String source) throws ClassNotFoundException, HttpException, ProtocolException {
        HandlerRegistry registry = new HandlerRegistry();
        ElementNode config = (new ExpressionParser(registry, source)).parse();
        // Defaults to true, so a config without this key stays enabled.
        this.enabled = config.getBoolean(enabledKey, true);
        String value = config.getStringByName(mainClassKey);
        if (value != null) {
            this.mainClass = value;
        }

        // Single-pair form: the to name is the key and the from name is the value. When from is
        // absent, to maps to itself, and nothing is added when to is absent.
        value = config.getStringByName(fromKey);
        String toValue = config.getStringByName(toKey);
        String from = toInternalName(value);
        String to = toInternalName(toValue);
        if (to != null) {
            this.mappings.put(to, from != null ? from : to);
        }

        // List form: each entry must be an ElementNode of size one. Its string at index 0 is the
        // key and its named target is the value, which defaults to the key. Any other entry only
        // prints a message and is skipped.
        Object mappingsValue = config.getValue(mappingsKey);
        if (mappingsValue != null) {
            if (!(mappingsValue instanceof ElementNode)) {
                System.err.println(badMappingsMessage);
            } else {
                AttributedNode list = (ElementNode)mappingsValue;

                for(int i = 0; i < list.size(); ++i) {
                    Object entry = list.get(i);
                    if (entry instanceof ElementNode && ((ElementNode)entry).size() == 1) {
                        String name = toInternalName(((ElementNode)entry).getString(0));
                        String target = toInternalName(((ElementNode)entry).getStringByName(toEntryKey));
                        this.mappings.put(name, target != null ? target : name);
                    } else {
                        System.err.println(badEntryMessage);
                    }
                }
            }
        }

        // At least one mapping, from either form, is required.
        if (this.mappings.isEmpty()) {
            throw new HttpException(noMappingsMessage);
        }

        this.packageName = toInternalName(config.getStringByName(packageKey));
        if (this.packageName == null) {
            this.packageName = toInternalName(Class.forName("").getName());
        }

        // The class path starts as defaultClassPath. A list value replaces it with the default
        // joined to each resolved entry, while a non-list value prints a message and keeps the
        // default.
        Object classPathValue = config.getValue(classPathKey);
        this.classPath = defaultClassPath;
        if (classPathValue != null) {
            if (!(classPathValue instanceof ElementNode)) {
                System.err.println(badClassPathMessage);
            } else {
                this.classPath = this.joinPaths((ElementNode)config.getValue(classPathKey));
            }
        }

        this.classProvider = new PathResourceLoader(this.classPath);
        // Keep names are stored through an IdentityMapper, while exclude and dont-warn names pass
        // through DotToSlashMapper.
        this.keepSet = keepSetOf(config, keepKey);
        this.excludeSet = ruleSetOf(config, excludeKey, new DotToSlashMapper());
        // compileRules removes wildcard entries from excludeSet and keepSet, so these calls must
        // follow the set construction. Dont-warn compiles every entry, because wildcardOnly is
        // false.
        this.excludeRules = this.compileRules(this.excludeSet, true);
        this.keepRules = this.compileRules(this.keepSet, true);
        this.dontWarnRules = this.compileRules(ruleSetOf(config, dontWarnKey, new DotToSlashMapper()), false);
        this.ignoredList = vectorOf(config, ignoredKey);
        this.threshold = config.getIntByName(thresholdKey, PathConstants.threshold);
        String cacheName = config.getStringByName(cacheFileKey);
        // The cache file name is taken relative to root.
        if (cacheName != null) {
            this.cacheFile = new File(this.root, cacheName);
        }

        this.flag = config.getBoolean(flagKey, false);
    }

    /**
     * ruleSetOf with an IdentityMapper as the mapper.
     */
    static HashSet keepSetOf(ElementNode config, String key) {
        return ruleSetOf(config, key, new IdentityMapper());
    }

    /**
     * Returns null when the key is absent, or when its value is not a list, in which case a
     * message is printed. Otherwise it returns a set of mapped strings, where names equal after
     * mapping collapse into one.
     */
    static HashSet ruleSetOf(ElementNode config, String key, NameMapper mapper) {
        HashSet result = null;
        Object value = config.getValue(key);
        if (value != null) {
            if (!(value instanceof ElementNode)) {
                System.err.println(key + notListMessage);
            } else {
                result = new HashSet();

                AttributedNode list = (ElementNode)value;
                for (int i = 0; i < list.size(); ++i) {
                    result.add(mapper.map(list.getString(i)));
                }
            }
        }
        return result;
    }

    /**
     * Like ruleSetOf, but without a mapper and in a Vector, so order and duplicates are kept.
     */
    static Vector vectorOf(ElementNode config, String key) {
        Vector result = null;
        Object value = config.getValue(key);
        if (value != null) {
            if (!(value instanceof ElementNode)) {
                System.err.println(key + notListMessage);
            } else {
                result = new Vector();
                AttributedNode list = (ElementNode)value;
                for (int i = 0; i < list.size(); ++i) {
                    result.add(list.getString(i));
                }
            }
        }
        return result;
    }

    /**
     * A colon at index 1 counts as absolute only when the path is longer than two characters: C:\x
     * is returned unchanged, while C: is prefixed with root.
     */
    public String resolvePath(String path) {
        // relative paths (no leading separator, no drive letter) are resolved against the root
        if (!path.startsWith(absolutePrefix) && !path.startsWith(File.separator) && (path.length() <= 2 || path.charAt(1) != ':')) {
            path = TextUtil.withTrailingSeparator(this.root.getPath()) + path;
        }

        return path;
    }

    /**
     * Appends File.pathSeparatorChar before each resolved entry, so entries a and b give the
     * default, a separator, a, a separator, then b.
     */
    String joinPaths(ElementNode paths) {
        StringBuffer buffer = new StringBuffer(defaultClassPath);

        for (int i = 0; i < paths.size(); ++i) {
            buffer.append(File.pathSeparatorChar);
            buffer.append(this.resolvePath(paths.getString(i)));
        }

        return buffer.toString();
    }

    /**
     * A null rule set matches nothing. Each rule gets a fresh RegexEngine, and the first match
     * returns true.
     */
    private static boolean matchesAny(HashSet rules, String name) {
        if (rules != null) {
            Iterator iterator = rules.iterator();

            while(iterator.hasNext()) {
                Describable rule = (Describable)iterator.next();
                if ((new RegexEngine()).matches(name, rule)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Checks the literal names first, then the compiled patterns.
     */
    boolean isKept(String name) {
        if (this.keepSet != null && this.keepSet.contains(name)) {
            return true;
        } else {
            return matchesAny(this.keepRules, name);
        }
    }

    boolean isExcluded(String name) {
        if (this.excludeSet != null && this.excludeSet.contains(name)) {
            return true;
        } else {
            return matchesAny(this.excludeRules, name);
        }
    }

    /**
     * Dont-warn has only compiled rules, because compileRules with wildcardOnly false takes every
     * entry.
     */
    boolean isDontWarn(String name) {
        return matchesAny(this.dontWarnRules, name);
    }

    /**
     * Removes each selected pattern from patterns through the iterator, applies two replacements,
     * wraps the result in a fixed prefix and suffix, then compiles it. With wildcardOnly, an entry
     * x stays in the set while x* is compiled. Returns null when patterns is null or when nothing
     * was selected.
     */
    private HashSet compileRules(HashSet patterns, boolean wildcardOnly) throws HttpException {
        HashSet compiled = null;
        if (patterns == null) {
            return compiled;
        }
        Iterator iterator = patterns.iterator();

        while (iterator.hasNext()) {
            String pattern = (String) iterator.next();
            // when wildcardOnly is set, only entries containing '*' are moved into compiled rules
            if (!wildcardOnly || pattern.indexOf('*') >= 0) {
                try {
                    iterator.remove();
                    String escaped = TextUtil.replaceAll(pattern, defaultClassPath, classPathReplacement);
                    escaped = TextUtil.replaceAll(escaped, slashFind, slashReplacement);
                    String expression = descriptorPrefix + escaped + descriptorSuffix;
                    if (compiled == null) {
                        compiled = new HashSet();
                    }

                    compiled.add(new RegexCompiler().compile(expression));
                } catch (CompileException e) {
                    throw new HttpException(invalidPatternPrefix + pattern + invalidPatternSuffix);
                }
            }
        }

        return compiled;
    }

    /**
     * XORs each character with a fixed negative key; the cast keeps only the low 16 bits.
     */
    private static String xorDecode(String encoded) {
        int length = encoded.length();
        char[] chars = new char[length];

        for(int i = 0; i < length; ++i) {
            int value = encoded.charAt(i) ^ -88745;
            chars[i] = (char)value;
        }

        return new String(chars);
    }
}
