package oracle.dbtools.common.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import oracle.dbtools.core.io.file.HomeFolder;

/**
 * Classifies the host OS once, in the static initializer, into a single int code. Every query
 * reads that cached code and never rechecks the system properties.
 */
public final class PlatformUtils
{
    private static String _osName;
    private static String _osVersion;

    /**
     * The numeric order of these codes is relied on. Mac codes run from OS_MAC up to just below
     * OS_WINDOWS, and every Windows code is OS_WINDOWS or higher. The range checks in isMac,
     * isWindows and the isAtLeast methods depend on this layout, so new codes must keep it.
     */
    public static final int OS_UNKNOWN = 0;
    public static final int OS_LINUX = 1;
    public static final int OS_MAC = 2;
    public static final int OS_MAC_PANTHER = 3;
    public static final int OS_MAC_TIGER = 4;
    public static final int OS_MAC_LEOPARD = 5;
    public static final int OS_MAC_SNOW_LEOPARD = 6;
    public static final int OS_MAC_LION = 7;
    public static final int OS_MAC_MOUNTAIN_LION = 8;
    public static final int OS_MAC_MAVERICKS = 9;
    public static final int OS_WINDOWS = 10;
    public static final int OS_WINDOWS_NT = 11;
    public static final int OS_WINDOWS_2K = 12;
    public static final int OS_WINDOWS_XP = 13;
    /**
     * These three are private, unlike the other codes, so a caller holding a getPlatform() value
     * can test them only through isWindowsVista, isWindows7 and isWindows8.
     */
    private static final int OS_WINDOWS_VISTA = 14;
    private static final int OS_WINDOWS_7 = 15;
    private static final int OS_WINDOWS_8 = 16;
    
    /**
     * Stays OS_UNKNOWN (0) when os.name matches none of the Linux, Mac or Windows prefixes.
     */
    private static int _platform = 0;
    
    private static boolean caseSensitiveFileSystem;

    static
    {
        // A missing property becomes an empty string, so the prefix tests below never see null. An
        // empty name leaves the platform unknown.
        _osName = System.getProperty("os.name");
        if (_osName == null)
            _osName = "";

        _osVersion = System.getProperty("os.version");
        if (_osVersion == null)
            _osVersion = "";

        String lower = _osName.toLowerCase();

        if (lower.startsWith("linux"))
        {
            _platform = OS_LINUX;
        }
        else if (lower.startsWith("mac os x")) // $NON-NLS-1$
        {
            // Matched by prefix on os.version, so "10.9.5" gives OS_MAC_MAVERICKS. An unlisted
            // version such as "11.0" gives plain OS_MAC (2), which is below OS_MAC_PANTHER and
            // fails the isAtLeastMac checks.
            if (_osVersion.startsWith("10.9"))
                _platform = OS_MAC_MAVERICKS;
            else if (_osVersion.startsWith("10.8"))
                _platform = OS_MAC_MOUNTAIN_LION;
            else if (_osVersion.startsWith("10.7"))
                _platform = OS_MAC_LION;
            else if (_osVersion.startsWith("10.6"))
                _platform = OS_MAC_SNOW_LEOPARD;
            else if (_osVersion.startsWith("10.5"))
                _platform = OS_MAC_LEOPARD;
            else if (_osVersion.startsWith("10.4"))
                _platform = OS_MAC_TIGER;
            else if (_osVersion.startsWith("10.3"))
                _platform = OS_MAC_PANTHER;
            else
                _platform = OS_MAC;
        }
        else if (lower.startsWith("windows"))
        {
            // Windows releases are matched on os.name, not os.version. A name with no listed
            // prefix, such as "windows 10", gives plain OS_WINDOWS, which counts for isWindows but
            // not for isAtLeastWindowsNT or any later check.
            if (lower.startsWith("windows xp"))
                _platform = OS_WINDOWS_XP;
            else if (lower.startsWith("windows 2000"))
                _platform = OS_WINDOWS_2K;
            else if (lower.startsWith("windows nt"))
                _platform = OS_WINDOWS_NT;
            else if (lower.startsWith("windows vista"))
                _platform = OS_WINDOWS_VISTA;
            else if (lower.startsWith("windows 7"))
                _platform = OS_WINDOWS_7;
            else if (lower.startsWith("windows 8"))
                _platform = OS_WINDOWS_8;
            else
                _platform = OS_WINDOWS;
        }
        // Probed once per JVM. The temp file name starts with uppercase letters, so the lowercased
        // path names the same file only when lookups ignore case.
        try {
            // a case sensitive file system won't find the temp file under its lowercased name
            File tempFile = File.createTempFile("ABC", null);
            // The probe file stays in the temp directory until the JVM exits.
            tempFile.deleteOnExit();
            // The whole path is lowercased, directory names included.
            caseSensitiveFileSystem = !(new File(tempFile.getPath().toLowerCase()).exists());
        } catch (IOException ioe) {
            // fall back to comparing File objects that differ only in case
            caseSensitiveFileSystem = !(new File("A").equals(new File("a")));
        }
    }

    public static String osName()
    {
        return _osName;
    }

    public static String osVersion()
    {
        return _osVersion;
    }

    /**
     * Returns one of the OS_ codes, fixed for the life of the JVM.
     */
    public static int getPlatform()
    {
        return _platform;
    }

    /**
     * Returns <tt>true</tt> if the type of the operating system is
     * recognized.
     * 
     * @return <tt>true</tt> if the type of the operating system is
     *         recognized
     */
    public static boolean isKnown()
    {
        return _platform != OS_UNKNOWN;
    }

    /**
     * Returns whether it is a Linux platform.
     * 
     * @return whether it is a Linux platform
     */
    public static boolean isLinux()
    {
        return _platform == OS_LINUX;
    }

    /**
     * Returns whether it is a Mac platform. This doesn't depend on Java
     * version running on the system.
     * 
     * @return whether it is a Mac platform
     */
    public static boolean isMac()
    {
        // Includes plain OS_MAC for unrecognised Mac versions, and excludes Linux (1) and unknown
        // (0).
        return _platform >= OS_MAC && _platform < OS_WINDOWS;
    }

    /**
     * Returns whether it is Mac OS Panther. This doesn't depend on Java version
     * running on the system.
     * 
     * @return whether it is Mac OS Panther
     */
    public static boolean isMacPanther()
    {
        return _platform == OS_MAC_PANTHER;
    }

    /**
     * Returns whether it is Mac OS Tiger. This doesn't depend on Java version
     * running on the system.
     * 
     * @return whether it is Mac OS Tiger
     */
    public static boolean isMacTiger()
    {
        return _platform == OS_MAC_TIGER;
    }

    /**
     * Returns whether it is Mac OS Leopard. This doesn't depend on Java version
     * running on the system.
     * 
     * @return whether it is Mac OS Leopard
     */
    public static boolean isMacLeopard()
    {
        return _platform == OS_MAC_LEOPARD;
    }

    /**
     * Returns whether it is Mac OS Snow Leopard. This doesn't depend on Java
     * version running on the system.
     * 
     * @return whether it is Mac OS Snow Leopard
     */
    public static boolean isMacSnowLeopard()
    {
        return _platform == OS_MAC_SNOW_LEOPARD;
    }

    /**
     * Returns whether it is Mac OS Lion. This doesn't depend on Java version
     * running on the system.
     * 
     * @return whether it is Mac OS Lion
     */
    public static boolean isMacLion()
    {
        return _platform == OS_MAC_LION;
    }

    /**
     * Returns whether it is Mac OS Mountain Lion. This doesn't depend on Java
     * version running on the system.
     * 
     * @return whether it is Mac OS Mountain Lion
     */
    public static boolean isMacMountainLion()
    {
        return _platform == OS_MAC_MOUNTAIN_LION;
    }


    /**
     * Returns whether it is Mac OS Mavericks. This doesn't depend on Java
     * version running on the system.
     * 
     * @return whether it is Mac OS Mavericks
     */
    public static boolean isMacMavericks()
    {
        return _platform == OS_MAC_MAVERICKS;
    }



    /**
     * Returns whether it is a Windows platform.
     * 
     * @return whether it is a Windows platform
     */
    public static boolean isWindows()
    {
        // Relies on Windows codes being the highest, so any code added above OS_WINDOWS_8 would
        // count as Windows here.
        return _platform >= OS_WINDOWS;
    }

    /**
     * Returns whether it is a Windows NT platform.
     * 
     * @return whether it is a Windows NT platform
     */
    public static boolean isWindowsNT()
    {
        return _platform == OS_WINDOWS_NT;
    }

    /**
     * Returns whether it is a Windows 2K platform.
     * 
     * @return whether it is a Windows 2K platform
     */
    public static boolean isWindows2K()
    {
        return _platform == OS_WINDOWS_2K;
    }

    /**
     * Returns whether it is a Windows XP platform.
     * 
     * @return whether it is a Windows XP platform
     */
    public static boolean isWindowsXP()
    {
        return _platform == OS_WINDOWS_XP;
    }

    /**
     * Returns whether it is a Windows Vista platform.
     * 
     * @return whether it is a Windows Vista platform
     */
    public static boolean isWindowsVista()
    {
        return _platform == OS_WINDOWS_VISTA;
    }

    /**
     * Returns whether it is a Windows 7 platform.
     * 
     * @return whether it is a Windows 7 platform
     */
    public static boolean isWindows7()
    {
        return _platform == OS_WINDOWS_7;
    }

    /**
     * Returns whether it is a Windows 8 platform.
     * 
     * @return whether it is a Windows 8 platform
     */
    public static boolean isWindows8()
    {
        return _platform == OS_WINDOWS_8;
    }

    /**
     * Returns whether it is operation system at the level of Mac OS Panther or
     * later. This doesn't depend on Java version running on the system.
     * 
     * @return whether it is at least Mac OS Panther platform
     */
    public static boolean isAtLeastMacPanther()
    {
        // The upper bound keeps out the Windows codes, which are numerically higher. Plain OS_MAC
        // (2) is below the lower bound.
        return _platform >= OS_MAC_PANTHER && _platform < OS_WINDOWS;
    }

    /**
     * Returns whether it is operation system at the level of Mac OS Tiger or
     * later. This doesn't depend on Java version running on the system.
     * 
     * @return whether it is at least Mac OS Tiger platform
     */
    public static boolean isAtLeastMacTiger()
    {
        return _platform >= OS_MAC_TIGER && _platform < OS_WINDOWS;
    }

    /**
     * Returns whether it is operation system at the level of Windows NT or
     * later.
     * 
     * @return whether it is at least Windows NT platform
     */
    public static boolean isAtLeastWindowsNT()
    {
        // True for every Windows code except plain OS_WINDOWS. The order follows the constants, so
        // XP (13) counts as at least 2K (12) and at least NT (11).
        return _platform >= OS_WINDOWS_NT;
    }

    /**
     * Returns whether it is operation system at the level of Windows 2K or
     * later.
     * 
     * @return whether it is at least Windows 2K platform
     */
    public static boolean isAtLeastWindows2K()
    {
        return _platform >= OS_WINDOWS_2K;
    }

    /**
     * Returns whether it is operation system at the level of Windows XP or
     * later.
     * 
     * @return whether it is at least Windows XP platform
     */
    public static boolean isAtLeastWindowsXP()
    {
        return _platform >= OS_WINDOWS_XP;
    }

    /**
     * Returns whether it is operation system at the level of Windows Vista or
     * later.
     * 
     * @return whether it is at least Windows Vista platform
     */
    public static boolean isAtLeastWindowsVista()
    {
        return _platform >= OS_WINDOWS_VISTA;
    }

    /**
     * Returns whether it is operation system at the level of Windows 7 or
     * later.
     * 
     * @return whether it is at least Windows 7 platform
     */
    public static boolean isAtLeastWindows7()
    {
        return _platform >= OS_WINDOWS_7;
    }

    /**
     * Returns whether it is operation system at the level of Windows 8 or
     * later.
     * 
     * @return whether it is at least Windows 8 platform
     */
    public static boolean isAtLeastWindows8()
    {
        return _platform >= OS_WINDOWS_8;
    }
    
    /**
     * Return true if the file system is case sensitive.
     * 
     * @return true if the file system is case sensitive.
     */
    public static boolean isCaseSensitiveFileSystem()
    {
        return caseSensitiveFileSystem;
    }


    /**
     * Find platform-specific configuration directory.
     * 
     * @return The non-user-specific configuration directory
     */
    public static Path getSharedConfigDirectory() {
        // Delegates to HomeFolder on every call, with nothing cached here.
        return HomeFolder.ofSystem().path();
    }
}
