/*
 * Names one stored value as a node path plus a key, and converts that pair to and from a single
 * stored string. In that string the key's slashes and backslashes are escaped, so they cannot be
 * read as path separators. The one-argument constructor parses such a string through
 * ResourcePaths.splitPath and unescapes the key. toStoredString escapes the key and joins it back
 * on with ResourcePaths.joinPath. Equality and hashing use both path and key.
 */
package MelvaVo;

public final class KeyPath {
    public final String path;
    public final String key;   

    public KeyPath(String path) {
        if(!path.startsWith("/"))
        {
            throw new IllegalArgumentException(path + " should start with a \"/\"");
        }
        
        String[] paths=ResourcePaths.splitPath(path);
        this.path=paths[0];
        // The second part returned by splitPath is taken as the escaped key, so a stored segment
        // a\sb\\c yields the key a/b\c.
        key=unescape(paths[1]);
    }
    
    public KeyPath(String path, String key) {
        // equals calls key.equals and path.equals directly, so rejecting nulls here keeps
        // comparisons of instances built this way from throwing.
        if(path==null || key == null){
            throw new IllegalArgumentException("Null values are not allowed for either nodePath or key parameters.");
        }
        
        this.path = path;
        this.key = key;
    }
    
    public String getKey() {
        return key;
    }

    public String getPath() {
        return path;
    }
    
    public String toStoredString() {
        // Escaping the key first means a "/" inside it is written as \s and cannot be split off as
        // part of the path when read back.
        return ResourcePaths.joinPath(path,escape(key));
    }
    
    public String toString() {
        return "KeyPath: path = \""+this.path + "\" key = \"" + key +"\"";
    }
    
    public static KeyPath[] fromPaths(String[] paths)
    {
        KeyPath[] keypaths=new KeyPath[paths.length];
        for(int i=0;i<keypaths.length;i++)
        {
            // Every element must begin with "/"; the first one that does not throws
            // IllegalArgumentException, and no array is returned.
            keypaths[i]=new KeyPath(paths[i]);
        }
        return keypaths;
    }
    
    private static String unescape(String string) {
        boolean slashStarted = false;
        
        StringBuffer buf = new StringBuffer(string.length());
        for(int i=0;i<string.length();i++){  
            char chr = string.charAt(i);         
            if(!slashStarted) {
                
                // A backslash is not copied; it only marks that the next character selects the
                // decoded one.
                if(chr=='\\')
                    slashStarted = true;
                else 
                    buf.append(chr);
            }
            else {
                if(chr=='\\')
                    buf.append("\\");
                else if (chr=='s')
                    buf.append("/");
                else{
                    // An unknown escape such as \x is logged and both characters are dropped. A
                    // backslash at the very end of the string is dropped silently, because the
                    // loop ends with slashStarted still set.
                    DebugLog.warn("In Keypath.unescape() the string \"" + string + "\" was found to be " +
                            "invalid because it had a backslash with an invalid character following it.");
                    
                }  
                slashStarted = false;
            }
        }
        return new String(buf);
    }
    
    private static String escape(String string) {
        // This is the inverse of unescape: "/" becomes the two characters \s and "\" becomes \\,
        // so every backslash in the output starts a pair that unescape decodes.
        StringBuffer buf = new StringBuffer(string.length()+2);
        for(int i=0;i<string.length();i++){
            char chr = string.charAt(i);
            if(chr=='/'){
                buf.append("\\s");
            }
            else if(chr=='\\'){
                buf.append("\\\\");
            }
            else{
                buf.append(chr);
            }
        }
        return new String(buf);
    }
    
    public int hashCode(){
        final int prime = 31;
        int result = 1;
        result = prime*result + ((key==null) ? 0 : key.hashCode());
        result = prime*result + ((path==null) ? 0 : path.hashCode());
        return result;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class match; KeyPath is final, so no subclass could break symmetry.
        if (getClass() != obj.getClass())
            return false;
        final KeyPath other = (KeyPath) obj;
        if (!key.equals(other.key))
            return false;
        if (!path.equals(other.path))
            return false;
        return true;
    }
}
