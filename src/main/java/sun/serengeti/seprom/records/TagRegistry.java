/*
 * Names the tag constants and a few sizes shared by record code; as interface members, they are
 * all implicitly public static final. Each long tag is left-aligned, with its class prefix in the
 * top byte and zeros below its encoded octets, so every one of them passes TagEncoding.checkPad.
 * For example, tagExperimental is class F with four octets, and getTagName renders it as F_1_128.
 */
package sun.serengeti.seprom.records;

public interface TagRegistry {
    int  lengthChecksum                 = 5;
    int  lengthSgMarker                 = 10;
    int  lengthExperimental             = 132;
    /**
     * cksTagLength and markerTagLength equal the octet lengths TagEncoding gives tagChecksum
     * (class A) and tagSgMarker (class C).
     */
    int  cksTagLength                   = 1;
    int  markerTagLength                = 2;

    /**
     * A single byte rather than a left-aligned long; its top bit is clear, so as a tag byte it
     * falls in class A.
     */
    byte tagContainer                   = (byte)0x8;

    /**
     * One-octet class A tags: the top bit is clear and the low 56 bits are zero.
     */
    long tagEcacheMode                  = 0x0900000000000000L;
    long tagOldHwlevel                  = 0x0B00000000000000L;
    long tagChecksum                    = 0x0C00000000000000L;
    long tagFruType                     = 0x1200000000000000L;
    long tagHwlevel                     = 0x1400000000000000L;
    /**
     * A top byte of 0x80 marks two-octet class B tags; tagCod decodes to B_1_1.
     */
    long tagCod                         = 0x8009000000000000L;
    long tagL2Repeater                  = 0x800A000000000000L;
    long tagSpdVersion                  = 0x800C000000000000L;
    long tagStatusCurrent               = 0x800D000000000000L;
    long tagK12_I_FanTray               = 0x8014000000000000L;
    long tagK12_C_FanTray               = 0x801C000000000000L;
    long tagR12_FanTray                 = 0x8024000000000000L;
    long tagR24_C_FanTray               = 0x802C000000000000L;
    long tagSramManufacturer            = 0x802A000000000000L;
    long tagR24_I_FanTray               = 0x8034000000000000L;
    long tagSP_FanTray                  = 0x803C000000000000L;
    long tagMD_Top_FanTray              = 0x8044000000000000L;
    /**
     * A top byte of 0xC0 marks two-octet class C tags; tagSgMarker decodes to C_1_8.
     */
    long tagSgMarker                    = 0xC028000000000000L;
    long tagPsParameters                = 0xC02E000000000000L;
    long tagEcoCurrent                  = 0xC030000000000000L;
    long tagSysSerial                   = 0xC054000000000000L;
    long tagWciCalibrationR             = 0xC0C8000000000000L;
    long tagPowerSummary                = 0xC050000000000000L;
    long tagLaserPowerSummary           = 0xC0B0000000000000L;
    /**
     * A top byte of 0xF0 marks three-octet class E tags; tagCpuSpeed decodes to E_0_40.
     */
    long tagCpuSpeed                    = 0xF000280000000000L;
    long tagCodCpuSpeed                 = 0xF000A80000000000L;
    long tagEcache                      = 0xF000830000000000L;
    long tagUsage                       = 0xF000940000000000L;
    long tagHostid                      = 0xF000980000000000L;
    long tagPciBoard                    = 0xF0009E0000000000L;
    long tagStatusProxy1                = 0xF000A40000000000L;
    long tagEcacheID                    = 0xF000D40000000000L;
    long tagDimm                        = 0xF001040000000000L;
    long tagSbusBoard                   = 0xF0011E0000000000L;
    long tagCpciBoard                   = 0xF0019E0000000000L;
    long tagCustomerData                = 0xF001D40000000000L;
    /**
     * tagScBoard and tagBoard hold the same value, so equality tests cannot tell them apart.
     */
    long tagScBoard                     = 0xF0021E0000000000L;
    long tagBoard                       = 0xF0021E0000000000L;
    long tagCPlane                      = 0xF002260000000000L;
    long tagCpuBoard                    = 0xF0029E0000000000L;
    long tagTemperature                 = 0xF000A00000000000L;
    long tagWciDimmLot                  = 0xF000FC0000000000L;
    /**
     * A top byte of 0xF8 marks four-octet class F tags, whose low 32 bits are zero.
     */
    long tagExperimental                = 0xF800108000000000L;
    long tagStatusProxy2                = 0xF800108400000000L;
    long tagOldManufacturing            = 0xF80010A600000000L;
    long tagManufacturing               = 0xF80010B700000000L;
    long tagDram                        = 0xF800130000000000L;
    long tagDram2                       = 0xF800230000000000L;
    long tagInstallation                = 0xF800144B00000000L;
    long tagPowerEvent                  = 0xF80010FE00000000L;
    long tagLaserPowerEvent             = 0xF80020FE00000000L;
    long tagSoftError                   = 0xF800114400000000L;
    long tagStatusEvent                 = 0xF800157C00000000L;
}
