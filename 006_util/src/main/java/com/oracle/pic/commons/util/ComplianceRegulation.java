/*
 * String constants naming compliance regulations and certifications, each a plain label with no
 * behaviour. Callers compare or store these exact strings, so the spacing, case and punctuation
 * are part of each value, as in "Cyber Essentials Plus(UK)".
 */
package com.oracle.pic.commons.util;

public class ComplianceRegulation {
    public static final String C5 = "C5";
    public static final String CSA_STAR_ATTESTATION = "CSA STAR Attestation";
    public static final String CSA_STAR_CERTIFICATION = "CSA STAR Certification";
    public static final String CYBER_ESSENTIALS_PLUS_UK = "Cyber Essentials Plus(UK)";
    /**
     * The casing here ("FEDRAMP Mod") differs from FEDRAMP_HIGH_IL5 ("FedRAMP High/IL5"), and
     * case-sensitive comparisons must use each string exactly.
     */
    public static final String FEDRAMP_MOD = "FEDRAMP Mod";
    public static final String FEDRAMP_HIGH_IL5 = "FedRAMP High/IL5";
    public static final String HDS = "HDS";
    public static final String HIPAA = "HIPAA";
    /**
     * IRAP and IRAP_AUSTRALIA are distinct strings, so a value equal to one never equals the
     * other; ISMAP and ISMAP_JAPAN differ the same way.
     */
    public static final String IRAP = "IRAP";
    public static final String ICD_503 = "ICD 503";
    public static final String ISMAP = "ISMAP";
    public static final String ISO_9001 = "ISO 9001";
    public static final String ISO_20000_1 = "ISO 20000-1";
    public static final String ISO_27001 = "ISO 27001";
    public static final String ISO_27017 = "ISO 27017";
    public static final String ISO_27018 = "ISO 27018";
    public static final String ISO_27701 = "ISO 27701";
    public static final String PCI_DSS = "PCI-DSS";
    public static final String SOC_1 = "SOC 1";
    public static final String SOC_2 = "SOC 2";
    public static final String DESC_UAE = "DESC(UAE)";
    public static final String ENS_HIGH_EU = "ENS High(EU)";
    public static final String FSI_KOREA = "FSI(Korea)";
    public static final String IRAP_AUSTRALIA = "IRAP(Australia)";
    public static final String ISMAP_JAPAN = "ISMAP(JAPAN)";
    public static final String ISMS_KOREA = "ISMS(Korea)";
    public static final String MEITY_INDIA = "MeitY(India)";
    public static final String TISAX_EU = "TISAX(EU)";
    public static final String HITRUST = "HITRUST";
}
