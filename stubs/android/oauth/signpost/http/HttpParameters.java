// 替身（stand-in）：代替本应用所用的 signpost 改版中的 oauth.signpost.http.HttpParameters（没有任何发布版带这些成员）。
// 与 signpost-core 1.2.1.2 的同名类相同（signpost-core 的 OAuth、AbstractOAuthConsumer、签名类照常使用本类），
// 另加上传文件参数：FileParameter、putFile、getFiles，以及表单正文 toBytes；getAsQueryString 编码时连值一起编码。
package oauth.signpost.http;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import oauth.signpost.OAuth;

/**
 * 请求参数表：参数名 -> 有序的参数值集合（OAuth 签名按此排序），另存要上传的文件
 */
public class HttpParameters implements Map<String, SortedSet<String>>, Serializable {

    private static final long serialVersionUID = 1L;

    private TreeMap<String, SortedSet<String>> wrappedMap = new TreeMap<String, SortedSet<String>>();

    // 要以 multipart 方式上传的文件：参数名 -> 文件
    private Hashtable<String, FileParameter> files = new Hashtable<String, FileParameter>();

    /**
     * 上传文件参数：key 表单字段名，path 本地路径，name 上传的文件名，fileType 文件 MIME 类型
     */
    public static class FileParameter implements Serializable {
        private static final long serialVersionUID = 1L;
        // 表单字段名，调用方多不指定，默认 file
        public String key = "file";
        public String path;
        public String name;
        public String fileType;
    }

    public SortedSet<String> put(String key, SortedSet<String> value) {
        return wrappedMap.put(key, value);
    }

    public SortedSet<String> put(String key, SortedSet<String> values, boolean percentEncode) {
        if (percentEncode) {
            remove(key);
            for (String v : values) {
                put(key, v, true);
            }
            return get(key);
        } else {
            return wrappedMap.put(key, values);
        }
    }

    /**
     * 加入一个参数值（同名参数可有多个值）
     */
    public String put(String key, String value) {
        return put(key, value, false);
    }

    public String put(String key, String value, boolean percentEncode) {
        key = percentEncode ? OAuth.percentEncode(key) : key;
        SortedSet<String> values = wrappedMap.get(key);
        if (values == null) {
            values = new TreeSet<String>();
            wrappedMap.put(key, values);
        }
        if (value != null) {
            value = percentEncode ? OAuth.percentEncode(value) : value;
            values.add(value);
        }
        return value;
    }

    public String putNull(String key, String nullString) {
        return put(key, nullString);
    }

    public void putAll(Map<? extends String, ? extends SortedSet<String>> m) {
        wrappedMap.putAll(m);
    }

    public void putAll(Map<? extends String, ? extends SortedSet<String>> m, boolean percentEncode) {
        if (percentEncode) {
            for (String key : m.keySet()) {
                put(key, m.get(key), true);
            }
        } else {
            wrappedMap.putAll(m);
        }
    }

    public void putAll(String[] keyValuePairs, boolean percentEncode) {
        for (int i = 0; i < keyValuePairs.length - 1; i += 2) {
            put(keyValuePairs[i], keyValuePairs[i + 1], percentEncode);
        }
    }

    public void putMap(Map<String, List<String>> m) {
        for (String key : m.keySet()) {
            SortedSet<String> vals = get(key);
            if (vals == null) {
                vals = new TreeSet<String>();
                put(key, vals);
            }
            vals.addAll(m.get(key));
        }
    }

    /**
     * 加入要上传的文件
     */
    public void putFile(String key, FileParameter file) {
        files.put(key, file);
    }

    public Hashtable<String, FileParameter> getFiles() {
        return files;
    }

    public SortedSet<String> get(Object key) {
        return wrappedMap.get(key);
    }

    public String getFirst(Object key) {
        return getFirst(key, false);
    }

    public String getFirst(Object key, boolean percentDecode) {
        SortedSet<String> values = wrappedMap.get(key);
        if (values == null || values.isEmpty()) {
            return null;
        }
        String value = values.first();
        return percentDecode ? OAuth.percentDecode(value) : value;
    }

    /**
     * 参数拼成 URL 查询串 "key=value1&key=value2"，参数名和值都做百分号编码
     */
    public String getAsQueryString(Object key) {
        return getAsQueryString(key, true);
    }

    /**
     * @param percentEncode 为 true 时对参数名和值做百分号编码（签名时参数已编码，传 false）
     */
    public String getAsQueryString(Object key, boolean percentEncode) {
        StringBuilder sb = new StringBuilder();
        // The values are looked up under the key exactly as passed, and only then is the key
        // percent-encoded below. signpost-core encodes the key first and looks up the encoded
        // name. So for a name such as "a b" stored unencoded, this stub finds the values and
        // prints them under "a%20b". signpost-core would find nothing and give "a%20b=".
        SortedSet<String> values = wrappedMap.get(key);
        if (percentEncode) {
            key = OAuth.percentEncode((String) key);
        }
        // An empty value set, such as the one put(key, null) leaves, also gives "key=" in this
        // stub. signpost-core checks only for a missing set, so an empty set gives an empty string
        // there.
        if (values == null || values.isEmpty()) {
            return key + "=";
        }
        Iterator<String> iter = values.iterator();
        while (iter.hasNext()) {
            String value = iter.next();
            sb.append(key + "=" + (percentEncode ? OAuth.percentEncode(value) : value));
            if (iter.hasNext()) {
                sb.append("&");
            }
        }
        return sb.toString();
    }

    public String getAsHeaderElement(String key) {
        String value = getFirst(key);
        if (value == null) {
            return null;
        }
        return key + "=\"" + value + "\"";
    }

    /**
     * 全部参数按 application/x-www-form-urlencoded 编码（UTF-8）后的正文字节
     */
    public byte[] toBytes() {
        StringBuilder sb = new StringBuilder();
        Iterator<String> iter = wrappedMap.keySet().iterator();
        while (iter.hasNext()) {
            sb.append(getAsQueryString(iter.next(), true));
            if (iter.hasNext()) {
                sb.append("&");
            }
        }
        try {
            return sb.toString().getBytes(OAuth.ENCODING);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean containsKey(Object key) {
        return wrappedMap.containsKey(key);
    }

    public boolean containsValue(Object value) {
        for (Set<String> values : wrappedMap.values()) {
            if (values.contains(value)) {
                return true;
            }
        }
        return false;
    }

    public int size() {
        int count = 0;
        for (String key : wrappedMap.keySet()) {
            count += wrappedMap.get(key).size();
        }
        return count;
    }

    public boolean isEmpty() {
        return wrappedMap.isEmpty();
    }

    public void clear() {
        wrappedMap.clear();
        files.clear();
    }

    public SortedSet<String> remove(Object key) {
        return wrappedMap.remove(key);
    }

    public Set<String> keySet() {
        return wrappedMap.keySet();
    }

    public Collection<SortedSet<String>> values() {
        return wrappedMap.values();
    }

    public Set<Map.Entry<String, SortedSet<String>>> entrySet() {
        return wrappedMap.entrySet();
    }

    /**
     * 只取 oauth_、x_oauth_ 开头的参数
     */
    public HttpParameters getOAuthParameters() {
        HttpParameters oauthParams = new HttpParameters();
        for (Map.Entry<String, SortedSet<String>> param : this.entrySet()) {
            String key = param.getKey();
            if (key.startsWith("oauth_") || key.startsWith("x_oauth_")) {
                oauthParams.put(key, param.getValue());
            }
        }
        return oauthParams;
    }
}
