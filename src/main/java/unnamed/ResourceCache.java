/*
 * Keeps SpriteImage objects in five static Hashtables, one per scope byte: 0 base, 1 loaded, 2
 * scoped, 3 session, 4 pinned. put stores an image under its scope, records that scope in
 * image.type, and removes the key from some other tables. find searches pinned, loaded, scoped,
 * session and then base, and returns the first hit. Only base entries are reference counted; the
 * loaded, scoped and session tables are emptied in one call each.
 */
package unnamed;

import java.util.Hashtable;

public abstract class ResourceCache {

    private static Hashtable baseCache;

    private static Hashtable loadedCache;

    private static Hashtable scopedCache;

    private static Hashtable sessionCache;

    private static Hashtable pinnedCache;

    static {
        baseCache = new Hashtable(100);
        loadedCache = new Hashtable(100);
        scopedCache = new Hashtable(100);
        sessionCache = new Hashtable(100);
        pinnedCache = new Hashtable(30);
    }

    public ResourceCache() {
    }

    /**
     * The scope argument is not read. A key found in any of the four other tables is left alone; a
     * base entry is dropped once its refCount falls to 0 or below, so refCount 2 takes two
     * releases.
     */
    public static void release(String key, byte scope) 
    {
        if(key == null) 
        {
            return;
        }
        if(pinnedCache.get(key) != null) 
        {
            return;
        }
        if(loadedCache.get(key) != null) 
        {
            return;
        }
        if(scopedCache.get(key) != null) 
        {
            return;
        }
        if(sessionCache.get(key) != null) 
        {
            return;
        }
        SpriteImage base;
        if((base = (SpriteImage)baseCache.get(key)) != null) 
        {
            base.refCount--;
            if(base.refCount <= 0) 
            {
                baseCache.remove(key);
            }
        }
    }

    public static ResourceCache getScoped(String key) 
    {
        return (ResourceCache)scopedCache.get(key);
    }

    public static ResourceCache getSession(String key) 
    {
        return (ResourceCache)sessionCache.get(key);
    }

    /**
     * The table order gives pinned entries precedence; a null key makes Hashtable.get throw
     * NullPointerException.
     */
    public static ResourceCache find(String key) 
    {
        ResourceCache found;
        if((found = (ResourceCache)pinnedCache.get(key)) != null) 
        {
            return found;
        }
        ResourceCache found2;
        if((found2 = (ResourceCache)loadedCache.get(key)) != null) 
        {
            return found2;
        }
        ResourceCache found3;
        if((found3 = (ResourceCache)scopedCache.get(key)) != null) 
        {
            return found3;
        }
        ResourceCache found4;
        if((found4 = (ResourceCache)sessionCache.get(key)) != null) 
        {
            return found4;
        }
        ResourceCache found5;
        if((found5 = (ResourceCache)baseCache.get(key)) != null)
        {
            return found5;
        }
        return null;
    }

    public static void put(String key, SpriteImage image, byte scope) 
    {
        // Scope 4 removes the key from every other table; scope 1 removes it from base, scoped and
        // session; scope 2 from base and session; scope 3 from base only. Scope 0 adds to base,
        // and any other value does nothing.
        if(scope == 4) 
        {
            loadedCache.remove(key);
            baseCache.remove(key);
            scopedCache.remove(key);
            sessionCache.remove(key);
            pinnedCache.put(key, image);
            image.type = 4;
        } 
        else if(scope == 1) 
        {
            baseCache.remove(key);
            scopedCache.remove(key);
            sessionCache.remove(key);
            loadedCache.put(key, image);
            image.type = 1;
        } 
        else if(scope == 2) 
        {
            baseCache.remove(key);
            sessionCache.remove(key);
            scopedCache.put(key, image);
            image.type = 2;
        } 
        else if(scope == 3) 
        {
            baseCache.remove(key);
            sessionCache.put(key, image);
            image.type = 3;
        } 
        else if(scope == 0) 
        {
            baseCache.put(key, image);
            image.type = 0;
        }
    }

    /**
     * Because promotion removed the base copy, put(k, img, 1) followed by clearLoaded() makes
     * find(k) return null.
     */
    public static void clearLoaded() 
    {
        loadedCache.clear();
    }

    public static void clearScoped() 
    {
        scopedCache.clear();
    }

    public static void clearSession() 
    {
        sessionCache.clear();
    }
}
