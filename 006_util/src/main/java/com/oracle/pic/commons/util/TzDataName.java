package com.oracle.pic.commons.util;

/**
 * These are canonical timezone identifiers from tzdata package.
 * More info can be found in the Javadocs for java.util.TimeZone.
 *
 * A partial list of regions and their TZDATA names is given below.
 *
 * <p>
 *   <ul>
 *     <li>
 *       US Regions:
 *       {@link #AMERICA_CHICAGO},
 *       {@link #AMERICA_DENVER},
 *       {@link #AMERICA_LOS_ANGELES},
 *       {@link #AMERICA_NEW_YORK},
 *       {@link #AMERICA_PHOENIX}
 *     </li>
 *     <li>
 *       Europe:
 *       {@link #EUROPE_AMSTERDAM},
 *       {@link #EUROPE_BELGRADE},
 *       {@link #EUROPE_BERLIN},
 *       {@link #EUROPE_DUBLIN},
 *       {@link #EUROPE_LONDON},
 *       {@link #EUROPE_MADRID},
 *       {@link #EUROPE_PARIS},
 *       {@link #EUROPE_ROME},
 *       {@link #EUROPE_STOCKHOLM},
 *       {@link #EUROPE_ZURICH}
 *     </li>
 *     <li>
 *       Middle East:
 *       {@link #ASIA_DUBAI},
 *       {@link #ASIA_JERUSALEM},
 *       {@link #ASIA_MUSCAT},
 *       {@link #ASIA_RIYADH},
 *       {@link #AFRICA_JOHANNESBURG}
 *     </li>
 *     <li>
 *       Asia:
 *       {@link #ASIA_DHAKA},
 *       {@link #ASIA_KOLKATA},
 *       {@link #ASIA_SINGAPORE},
 *       {@link #ASIA_TOKYO}
 *     </li>
 *     <li>
 *       Oceania:
 *       {@link #AUSTRALIA_MELBOURNE},
 *       {@link #AUSTRALIA_SYDNEY}
 *     </li>
 *   </ul>
 * </p>
 */
public class TzDataName {
    /**
     * Each value must be a valid tzdata identifier, because a string the JVM does not recognize
     * makes TimeZone.getTimeZone quietly fall back to GMT instead of failing.
     */
    public static final String AFRICA_JOHANNESBURG = "Africa/Johannesburg";

    /**
     * Some constants, such as this one, are missing from the partial list in the class comment.
     */
    public static final String AMERICA_BOGOTA = "America/Bogota";
    public static final String AMERICA_CHICAGO = "America/Chicago";
    public static final String AMERICA_DENVER = "America/Denver";
    public static final String AMERICA_LOS_ANGELES = "America/Los_Angeles";
    public static final String AMERICA_MEXICO_CITY = "America/Mexico_City";
    public static final String AMERICA_NEW_YORK = "America/New_York";
    public static final String AMERICA_MONTERREY = "America/Monterrey";
    public static final String AMERICA_PHOENIX = "America/Phoenix";
    public static final String AMERICA_SANTIAGO = "America/Santiago";
    public static final String AMERICA_SAO_PAULO = "America/Sao_Paulo";
    public static final String AMERICA_TORONTO = "America/Toronto";

    public static final String ASIA_DHAKA = "Asia/Dhaka";
    public static final String ASIA_DUBAI = "Asia/Dubai";
    public static final String ASIA_JERUSALEM = "Asia/Jerusalem";
    public static final String ASIA_KOLKATA = "Asia/Kolkata";
    public static final String ASIA_MUSCAT = "Asia/Muscat";
    public static final String ASIA_RIYADH = "Asia/Riyadh";
    public static final String ASIA_SEOUL = "Asia/Seoul";
    public static final String ASIA_SINGAPORE = "Asia/Singapore";
    public static final String ASIA_TOKYO = "Asia/Tokyo";

    public static final String AUSTRALIA_MELBOURNE = "Australia/Melbourne";
    public static final String AUSTRALIA_SYDNEY = "Australia/Sydney";

    public static final String EUROPE_AMSTERDAM = "Europe/Amsterdam";
    public static final String EUROPE_BELGRADE = "Europe/Belgrade";
    public static final String EUROPE_BERLIN = "Europe/Berlin";
    public static final String EUROPE_DUBLIN = "Europe/Dublin";
    public static final String EUROPE_LONDON = "Europe/London";
    public static final String EUROPE_MADRID = "Europe/Madrid";
    public static final String EUROPE_PARIS = "Europe/Paris";
    public static final String EUROPE_ROME = "Europe/Rome";
    public static final String EUROPE_STOCKHOLM = "Europe/Stockholm";
    public static final String EUROPE_ZURICH = "Europe/Zurich";
}
