/*
 * Holds a fixed table of the Wildcat register set and answers lookups and print requests against
 * it. Each WciRegister entry gives a name, a base address, an entry count and its bit fields; one
 * static array is shared by every instance of the class. Name lookups scan the table for the first
 * equal name. Address lookups compare single-entry registers by base address and walk multi-entry
 * registers entry by entry, using WciRegister.ENTRY_STRIDE as the step between entries. The print
 * methods resolve a register this way and then hand it the WciAsic to print. A lookup that finds
 * nothing is reported through Chassis.logErrorSC instead of throwing.
 */
package sun.serengeti;

import sun.serengeti.text.Msg;

/** The Wildcat register database. Includes names (and addresses/indices)
    only for interesting fields. Note some registers, for example
    jnk_node_table, are not included. */

public class WciRegisterDB {

    /**
     * Every lookup and dump reads this one static table, and its order matters. Dumps follow
     * declaration order, not address order, and both lookups return the first matching entry. A
     * later register that reused an earlier name, or whose entries covered an address an earlier
     * register already claims, could never be found through getRegister. The third constructor
     * argument is the entry count. Most registers have one entry; arrays such as
     * wci_ra_status_array have 32. The field lists are not kept in bit order, so code reading them
     * must not assume the fields are sorted. The wci_sram_array count of 1<<24 is also the value
     * getRegister(int) tests to skip that register.
     */
    private static WciRegister[] wciRegs = {
        new WciRegister("wci_shadow_addr", 0x000, 1, new WciField[] {
            new WciField("set_agent_reset", 63, 63),
            new WciField("data_stop", 61, 61),
            new WciField("pull_stop", 62, 62),
            new WciField("shadow_rsvd", 60, 60),
            new WciField("shadow_valid", 49, 49),
            new WciField("shadow_timeout", 48, 48),
            new WciField("shadow_addr_not_vld", 47, 47),
            new WciField("shadow_sram_error", 46, 46),
            new WciField("shadow_sram", 45, 45),
            new WciField("shadow_write", 44, 44),
            new WciField("shadow_addr", 5, 28)
        }),
        new WciRegister("wci_sram_array", 0x000, (1<<24), new WciField[] {
            new WciField("error", 63, 63),
            new WciField("data", 0, 62)
        }),
        new WciRegister("wci_shadow_data", 0x020, 1, new WciField[] {
            new WciField("shadow_data", 0, 63)
        }),
        new WciRegister("wci_config", 0x040, 1, new WciField[] {
            new WciField("wr_dir_on_rinv_miss", 44, 44),
            new WciField("wr_dir_on_rws_miss", 43, 43),
            new WciField("safari_compliant_targid", 42, 42),
            new WciField("reserved_default_1", 38, 38),
            new WciField("reserved_default_0", 37, 37),
            new WciField("ra_numa_bypass_en", 36, 36),
            new WciField("ha_disable_unexp_snid", 35, 35),
            new WciField("ra_disable_unexp_snid", 34, 34),
            new WciField("dc_cpi_snid_disable", 33, 33),
            new WciField("dbg_bytemask_en", 32, 32),
            new WciField("partner_node_id", 28, 31),
            new WciField("cluster_mode", 27, 27),
            new WciField("nc_stripe_by_addr", 25, 25),
            new WciField("enable_inid", 24, 24),
            new WciField("stripe_bits", 20, 23),
            new WciField("dev_config_node_id", 15, 19),
            new WciField("box_id", 9, 14),
            new WciField("device_id", 4, 8),
            new WciField("node_id", 0, 3)
        }),
        new WciRegister("wci_domain_config", 0x060, 1, new WciField[] {
            new WciField("domain_mask", 0, 15)
        }),
        new WciRegister("wci_local_device_id", 0x080, 1, new WciField[] {
            new WciField("skip_rs_vec", 32, 63),
            new WciField("ssm_mask", 0, 31)
        }),
        new WciRegister("wci_reset_config", 0x0A0, 1, new WciField[] {
            new WciField("agent_reset_e", 0, 0)
        }),
        new WciRegister("wci_reset_status", 0x0C0, 1, new WciField[] {
            new WciField("por", 2, 2),
            new WciField("node_reset", 1, 1),
            new WciField("agent_reset", 0, 0)
        }),
        new WciRegister("wci_id", 0x0E0, 1, new WciField[] {
            new WciField("version", 28, 31),
            new WciField("parid", 12, 27),
            new WciField("manfid", 1, 11),
            new WciField("one", 0, 0)
        }),
        new WciRegister("wci_board2cnid_control", 0x100, 1, new WciField[] {
            new WciField("board2cnid_enable", 0, 0)
        }),
        new WciRegister("wci_csr_control", 0x120, 1, new WciField[] {
            new WciField("jtag_wr_only", 0, 0)
        }),
        new WciRegister("wci_error_summary", 0x160, 1, new WciField[] {
            new WciField("cci_error", 10, 10),
            new WciField("request_agent_error", 9, 9),
            new WciField("home_agent_error", 8, 8),
            new WciField("slave_agent_error", 7, 7),
            new WciField("cluster_agent_error", 6, 6),
            new WciField("csr_agent_error", 5, 5),
            new WciField("lc_error", 4, 4),
            new WciField("sfi_error", 3, 3),
            new WciField("sfq_error", 2, 2),
            new WciField("dc_error", 1, 1),
            new WciField("hli_error", 0, 0)
        }),
        new WciRegister("wci_error_pause_timer_hold", 0x180, 1, new WciField[] {
            new WciField("ca_aphase", 7, 7),
            new WciField("ca_dphase", 6, 6),
            new WciField("ca_reuse", 5, 5),
            new WciField("reserved", 4, 4),
            new WciField("ra_cluster_primary", 3, 3),
            new WciField("ra_ssm_primary", 2, 2),
            new WciField("ha_primary", 1, 1),
            new WciField("sa_primary", 0, 0)
        }),
        new WciRegister("wci_first_error_time", 0x1A0, 1, new WciField[] {
            new WciField("stick_time", 0, 63)
        }),
        new WciRegister("wci_csra_esr", 0x1C0, 1, new WciField[] {
            new WciField("acc_timeout", 26, 26),
            new WciField("acc_pull_targid_timeout", 25, 25),
            new WciField("acc_pull_timeout", 24, 24),
            new WciField("acc_sram_error", 23, 23),
            new WciField("acc_protection_error", 22, 22),
            new WciField("acc_uncorrectable_mtag_error", 21, 21),
            new WciField("acc_uncorrectable_data_error", 20, 20),
            new WciField("acc_correctable_mtag_error", 19, 19),
            new WciField("acc_correctable_data_error", 18, 18),
            new WciField("acc_mtag_not_gm", 17, 17),
            new WciField("acc_mtag_mismatch", 16, 16),
            new WciField("first_error", 15, 15),
            new WciField("timeout", 10, 10),
            new WciField("pull_targid_timeout", 9, 9),
            new WciField("pull_timeout", 8, 8),
            new WciField("sram_error", 7, 7),
            new WciField("protection_error", 6, 6),
            new WciField("uncorrectable_mtag_error", 5, 5),
            new WciField("uncorrectable_data_error", 4, 4),
            new WciField("correctable_mtag_error", 3, 3),
            new WciField("correctable_data_error", 2, 2),
            new WciField("mtag_not_gm", 1, 1),
            new WciField("mtag_mismatch", 0, 0)
        }),
        new WciRegister("wci_csra_esr_mask", 0x1E0, 1, new WciField[] {
            new WciField("timeout", 10, 10),
            new WciField("pull_targid_timeout", 9, 9),
            new WciField("pull_timeout", 8, 8),
            new WciField("sram_error", 7, 7),
            new WciField("protection_error", 6, 6),
            new WciField("uncorrectable_mtag_error", 5, 5),
            new WciField("uncorrectable_data_error", 4, 4),
            new WciField("correctable_mtag_error", 3, 3),
            new WciField("correctable_data_error", 2, 2),
            new WciField("mtag_not_gm", 1, 1),
            new WciField("mtag_mismatch", 0, 0)
        }),
        new WciRegister("wci_csra_status", 0x200, 1, new WciField[] {
            new WciField("esr_index", 59, 62),
            new WciField("scar", 58, 58),
            new WciField("atransid", 49, 57),
            new WciField("targid_3_to_0", 46, 48),
            new WciField("cesr_number", 38, 45),
            new WciField("rw", 37, 37),
            new WciField("nc_slice", 29, 36),
            new WciField("sf_addr_28_to_5", 5, 28),
            new WciField("fsm_state", 2, 4),
            new WciField("type", 0, 1)
        }),
        new WciRegister("wci_csra_timeout_config", 0x220, 1, new WciField[] {
            new WciField("pull_targid_fail_fast_enable", 20, 20),
            new WciField("pull_fail_fast_enable", 19, 19),
            new WciField("disable", 18, 18),
            new WciField("freeze", 17, 17),
            new WciField("magnitude", 16, 16),
            new WciField("rd_timeout", 8, 15),
            new WciField("wr_timeout", 0, 7)
        }),
        new WciRegister("wci_dc_esr", 0x240, 1, new WciField[] {
            new WciField("acc_dci_d_err_dstat", 24, 24),
            new WciField("acc_dco_ce", 23, 23),
            new WciField("acc_dc_dif_overflow", 22, 22),
            new WciField("acc_dc_launch_queue_overflow", 21, 21),
            new WciField("acc_dco_map_error", 20, 20),
            new WciField("acc_dco_data_parity_error", 19, 19),
            new WciField("acc_dci_d_err", 18, 18),
            new WciField("acc_dci_cpi_invalid", 17, 17),
            new WciField("acc_dci_cpi_snid_mismatch", 16, 16),
            new WciField("first_error", 15, 15),
            new WciField("dci_d_err_dstat", 8, 8),
            new WciField("dco_ce", 7, 7),
            new WciField("dc_dif_overflow", 6, 6),
            new WciField("dc_launch_queue_overflow", 5, 5),
            new WciField("dco_map_error", 4, 4),
            new WciField("dco_data_parity_error", 3, 3),
            new WciField("dci_d_err", 2, 2),
            new WciField("dci_cpi_invalid", 1, 1),
            new WciField("dci_cpi_snid_mismatch", 0, 0),
            new WciField("acc_dif_timeout", 25, 25),
            new WciField("dif_timeout", 9, 9)
        }),
        new WciRegister("wci_dc_esr_mask", 0x260, 1, new WciField[] {
            new WciField("dci_d_err_dstat", 8, 8),
            new WciField("dco_ce", 7, 7),
            new WciField("dc_dif_overflow", 6, 6),
            new WciField("dc_launch_queue_overflow", 5, 5),
            new WciField("dco_map_error", 4, 4),
            new WciField("dco_data_parity_error", 3, 3),
            new WciField("dci_d_err", 2, 2),
            new WciField("dci_cpi_invalid", 1, 1),
            new WciField("dci_cpi_snid_mismatch", 0, 0),
            new WciField("dif_timeout", 9, 9)
        }),
        new WciRegister("wci_dco_state", 0x280, 1, new WciField[] {
            new WciField("link_0_lq_overflow", 63, 63),
            new WciField("link_1_lq_overflow", 62, 62),
            new WciField("link_2_lq_overflow", 61, 61),
            new WciField("lpbk_lq_overflow", 58, 58),
            new WciField("csr_lq_overflow", 57, 57),
            new WciField("dco_map_error_dtarg", 51, 51),
            new WciField("dco_map_error_dtransid", 42, 50),
            new WciField("mtag_ecc_error_aid", 35, 41),
            new WciField("data_ecc_error_aid", 28, 34),
            new WciField("data_ecc_ue", 27, 27),
            new WciField("mtag_ecc_ue", 26, 26),
            new WciField("mtag_syndrome_0", 22, 25),
            new WciField("mtag_syndrome_1", 18, 21),
            new WciField("data_syndrome_0", 9, 17),
            new WciField("data_syndrome_1", 0, 8)
        }),
        new WciRegister("wci_dco_ce_count", 0x2A0, 1, new WciField[] {
            new WciField("ce_count", 0, 7)
        }),
        new WciRegister("wci_dci_state", 0x2C0, 1, new WciField[] {
            new WciField("dci_d_err_dtarg", 23, 23),
            new WciField("dci_d_err_dtransid", 14, 22),
            new WciField("dci_cpi_err_dtarg", 13, 13),
            new WciField("dci_cpi_err_dtransid", 4, 12),
            new WciField("dci_cpi_err_source_nid", 0, 3)
        }),
        new WciRegister("wci_hli_strange_pkt_1", 0x2E0, 1, new WciField[] {
            new WciField("hi", 0, 30)
        }),
        new WciRegister("wci_hli_strange_pkt_0", 0x300, 1, new WciField[] {
            new WciField("lo", 0, 63)
        }),
        new WciRegister("wci_hli_esr", 0x320, 1, new WciField[] {
            new WciField("acc_slq_perr", 22, 22),
            new WciField("acc_hmq_perr", 21, 21),
            new WciField("acc_strange_pkt", 20, 20),
            new WciField("acc_bq_unfl", 19, 19),
            new WciField("acc_hmq_unfl", 18, 18),
            new WciField("acc_hmq_ovfl", 17, 17),
            new WciField("acc_slq_ovfl", 16, 16),
            new WciField("first_error", 15, 15),
            new WciField("slq_perr", 6, 6),
            new WciField("hmq_perr", 5, 5),
            new WciField("strange_pkt", 4, 4),
            new WciField("bq_unfl", 3, 3),
            new WciField("hmq_unfl", 2, 2),
            new WciField("hmq_ovfl", 1, 1),
            new WciField("slq_ovfl", 0, 0)
        }),
        new WciRegister("wci_hli_esr_mask", 0x340, 1, new WciField[] {
            new WciField("slq_perr", 6, 6),
            new WciField("hmq_perr", 5, 5),
            new WciField("strange_pkt", 4, 4),
            new WciField("bq_unfl", 3, 3),
            new WciField("hmq_unfl", 2, 2),
            new WciField("hmq_ovfl", 1, 1),
            new WciField("slq_ovfl", 0, 0)
        }),
        new WciRegister("wci_hli_state", 0x360, 1, new WciField[] {
            new WciField("esr_index", 59, 62),
            new WciField("queue", 8, 24),
            new WciField("index", 0, 7)
        }),
        new WciRegister("wci_sfq_esr", 0x380, 1, new WciField[] {
            new WciField("acc_sfq_perr", 17, 17),
            new WciField("acc_sfq_ovfl", 16, 16),
            new WciField("first_error", 15, 15),
            new WciField("sfq_perr", 1, 1),
            new WciField("sfq_ovfl", 0, 0)
        }),
        new WciRegister("wci_sfq_esr_mask", 0x3A0, 1, new WciField[] {
            new WciField("sfq_perr", 1, 1),
            new WciField("sfq_ovfl", 0, 0)
        }),
        new WciRegister("wci_sfq_state", 0x3C0, 1, new WciField[] {
            // index is the HDR_SENDQ index entry
            new WciField("index", 0, 8)
        }),
        new WciRegister("wci_error_inducement", 0x3E0, 1, new WciField[] {
            new WciField("internal_sram_vector", 49, 55),
            new WciField("hmq_p", 48, 48),
            new WciField("slq_p", 47, 47),
            new WciField("sfq_p", 46, 46),
            new WciField("sram_ecc_xor_2_select", 40, 45),
            new WciField("sram_ecc_xor_1_select", 34, 39),
            new WciField("sram_p", 32, 33),
            new WciField("mtag_ecc0_xor", 28, 31),
            new WciField("mtag_ecc1_xor", 24, 27),
            new WciField("mtag0_xor", 21, 23),
            new WciField("mtag1_xor", 18, 20),
            new WciField("ecc0_xor", 9, 17),
            new WciField("ecc1_xor", 0, 8)
        }),
        new WciRegister("wci_ue_direction", 0x400, 1, new WciField[] {
            new WciField("outbound_error_detected", 38, 38),
            new WciField("ue_inbound", 37, 37),
            new WciField("ue_outbound", 36, 36),
            new WciField("ue_agent", 32, 35),
            new WciField("ue_stick", 0, 31)
        }),
        new WciRegister("wci_jnk_route_map0", 0x2000, 1, new WciField[] {
            new WciField("node15_tlink", 45, 46),
            new WciField("node14_tlink", 42, 43),
            new WciField("node13_tlink", 39, 40),
            new WciField("node12_tlink", 36, 37),
            new WciField("node11_tlink", 33, 34),
            new WciField("node10_tlink", 30, 31),
            new WciField("node9_tlink", 27, 28),
            new WciField("node8_tlink", 24, 25),
            new WciField("node7_tlink", 21, 22),
            new WciField("node6_tlink", 18, 19),
            new WciField("node5_tlink", 15, 16),
            new WciField("node4_tlink", 12, 13),
            new WciField("node3_tlink", 9, 10),
            new WciField("node2_tlink", 6, 7),
            new WciField("node1_tlink", 3, 4),
            new WciField("node0_tlink", 0, 1)
        }),
        new WciRegister("wci_jnk_route_map1", 0x2020, 1, new WciField[] {
            new WciField("node15_tlink", 45, 46),
            new WciField("node14_tlink", 42, 43),
            new WciField("node13_tlink", 39, 40),
            new WciField("node12_tlink", 36, 37),
            new WciField("node11_tlink", 33, 34),
            new WciField("node10_tlink", 30, 31),
            new WciField("node9_tlink", 27, 28),
            new WciField("node8_tlink", 24, 25),
            new WciField("node7_tlink", 21, 22),
            new WciField("node6_tlink", 18, 19),
            new WciField("node5_tlink", 15, 16),
            new WciField("node4_tlink", 12, 13),
            new WciField("node3_tlink", 9, 10),
            new WciField("node2_tlink", 6, 7),
            new WciField("node1_tlink", 3, 4),
            new WciField("node0_tlink", 0, 1)
        }),
        // 16K offset (0x4000)
        new WciRegister("wci_stick_rate", 0x4000, 1, new WciField[] {
            new WciField("reset", 63, 63),
            new WciField("cycle_limit_integer", 48, 62),
            new WciField("cycle_limit_fraction", 0, 47)
        }),
        new WciRegister("wci_stick", 0x4020, 1, new WciField[] {
            new WciField("count", 0, 63)
        }),
        // 24K offset (0x6000)
        new WciRegister("wci_misc_ctr", 0x6000, 1, new WciField[] {
            new WciField("count1", 32, 63),
            new WciField("count0", 0, 31)
        }),
        new WciRegister("wci_misc_ctr_ctl", 0x6020, 1, new WciField[] {
            new WciField("duration_mode", 20, 20),
            new WciField("cnt1_agent_select", 16, 19),
            new WciField("cnt1_event_select", 10, 15),
            new WciField("cnt0_agent_select", 6, 9),
            new WciField("cnt0_event_select", 0, 5)
        }),
        new WciRegister("wci_monitor_pins", 0x6040, 1, new WciField[] {
            new WciField("monitor_pins", 32, 47),
            new WciField("signal_sel", 4, 8),
            new WciField("module_sel", 0, 3)
        }),
        // 64K offset (0x10000)
        new WciRegister("wci_sram_config", 0x10000, 1, new WciField[] {
            new WciField("error_threshold", 14, 18),
            new WciField("ecc_writeback_disable", 13, 13),
            new WciField("ecc_disable", 12, 12),
            new WciField("parity_disable", 11, 11),
            new WciField("use_ga2lpa", 10, 10),
            new WciField("use_directory", 9, 9),
            new WciField("dir_stripe", 7, 8),
            new WciField("organization", 5, 6),
            new WciField("sram_size", 2, 4),
            new WciField("sram_size_pins", 0, 1)
        }),
        new WciRegister("wci_cluster_members_bits", 0x10080, 4, new WciField[] {
            new WciField("mask", 0, 63)
        }),
        new WciRegister("wci_nc_slice_config_array", 0x10200, 8, new WciField[] {
            new WciField("config", 0, 63)
        }),
        new WciRegister("wci_cluster_ctr_ctl", 0x10300, 1, new WciField[] {
            new WciField("enable_all", 8, 8),
            new WciField("cnt1_received_interrupt", 7, 7),
            new WciField("cnt1_received_atomic", 6, 6),
            new WciField("cnt1_received_cacheable_read", 5, 5),
            new WciField("cnt1_received_cacheable_write", 4, 4),
            new WciField("cnt0_received_interrupt", 3, 3),
            new WciField("cnt0_received_atomic", 2, 2),
            new WciField("cnt0_received_cacheable_read", 1, 1),
            new WciField("cnt0_received_cacheable_write", 0, 0)
        }),
        new WciRegister("wci_sram_status", 0x10320, 1, new WciField[] {
            new WciField("sticky_error_19", 19, 19),
            new WciField("sticky_error_18", 18, 18),
            new WciField("sticky_error_17", 17, 17),
            new WciField("sticky_error_16", 16, 16),
            new WciField("sticky_error_15", 15, 15),
            new WciField("sticky_error_14", 14, 14),
            new WciField("sticky_error_13", 13, 13),
            new WciField("sticky_error_12", 12, 12),
            new WciField("sticky_error_11", 11, 11),
            new WciField("sticky_error_10", 10, 10),
            new WciField("sticky_error_9", 9, 9),
            new WciField("sticky_error_8", 8, 8),
            new WciField("sticky_error_7", 7, 7),
            new WciField("sticky_error_6", 6, 6),
            new WciField("sticky_error_5", 5, 5),
            new WciField("sticky_error_4", 4, 4),
            new WciField("sticky_error_3", 3, 3),
            new WciField("sticky_error_2", 2, 2),
            new WciField("sticky_error_1", 1, 1),
            new WciField("sticky_error_0", 0, 0)
        }),
        new WciRegister("wci_sram_ce_count", 0x10340, 1, new WciField[] {
            new WciField("ce_count", 0, 7)
        }),
        new WciRegister("wci_sram_ecc_address", 0x10360, 1, new WciField[] {
            new WciField("ce", 32, 32),
            new WciField("addr_error", 31, 31),
            new WciField("syndrome", 24, 30),
            new WciField("address", 0, 23)
        }),
        new WciRegister("wci_cci_esr", 0x10380, 1, new WciField[] {
            new WciField("acc_parity", 21, 21),
            new WciField("acc_threshold", 20, 20),
            new WciField("acc_sram_ae", 19, 19),
            new WciField("acc_sram_ue", 18, 18),
            new WciField("acc_sram_ce", 17, 17),
            new WciField("acc_ce_count_zero", 16, 16),
            new WciField("first_error", 15, 15),
            new WciField("parity", 5, 5),
            new WciField("threshold", 4, 4),
            new WciField("sram_ae", 3, 3),
            new WciField("sram_ue", 2, 2),
            new WciField("sram_ce", 1, 1),
            new WciField("ce_count_zero", 0, 0)
        }),
        new WciRegister("wci_cci_esr_mask", 0x103A0, 1, new WciField[] {
            new WciField("parity", 5, 5),
            new WciField("threshold", 4, 4),
            new WciField("sram_ae", 3, 3),
            new WciField("sram_ue", 2, 2),
            new WciField("sram_ce", 1, 1),
            new WciField("ce_count_zero", 0, 0)
        }),
        new WciRegister("wci_cci_route_map0", 0x103C0, 1, new WciField[] {
            new WciField("node15_tlink", 45, 46),
            new WciField("node14_tlink", 42, 43),
            new WciField("node13_tlink", 39, 40),
            new WciField("node12_tlink", 36, 37),
            new WciField("node11_tlink", 33, 34),
            new WciField("node10_tlink", 30, 31),
            new WciField("node9_tlink", 27, 28),
            new WciField("node8_tlink", 24, 25),
            new WciField("node7_tlink", 21, 22),
            new WciField("node6_tlink", 18, 19),
            new WciField("node5_tlink", 15, 16),
            new WciField("node4_tlink", 12, 13),
            new WciField("node3_tlink", 9, 10),
            new WciField("node2_tlink", 6, 7),
            new WciField("node1_tlink", 3, 4),
            new WciField("node0_tlink", 0, 1)
        }),
        new WciRegister("wci_cci_route_map1", 0x103E0, 1, new WciField[] {
            new WciField("node15_tlink", 45, 46),
            new WciField("node14_tlink", 42, 43),
            new WciField("node13_tlink", 39, 40),
            new WciField("node12_tlink", 36, 37),
            new WciField("node11_tlink", 33, 34),
            new WciField("node10_tlink", 30, 31),
            new WciField("node9_tlink", 27, 28),
            new WciField("node8_tlink", 24, 25),
            new WciField("node7_tlink", 21, 22),
            new WciField("node6_tlink", 18, 19),
            new WciField("node5_tlink", 15, 16),
            new WciField("node4_tlink", 12, 13),
            new WciField("node3_tlink", 9, 10),
            new WciField("node2_tlink", 6, 7),
            new WciField("node1_tlink", 3, 4),
            new WciField("node0_tlink", 0, 1)
        }),
        new WciRegister("wci_cluster_write_lockout", 0x10480, 4, new WciField[] {
            new WciField("mask", 0, 63)
        }),
        new WciRegister("wci_cluster_config", 0x20000, 1, new WciField[] {
            new WciField("in_an_ssm", 2, 2),
            new WciField("bad_ecc_on_write_error", 1, 1),
            new WciField("allow_multiple_hops", 0, 0)
        }),
        new WciRegister("wci_ca_freeze", 0x20020, 1, new WciField[] {
            new WciField("vector", 0, 31)
        }),
        new WciRegister("wci_ca_busy", 0x20040, 1, new WciField[] {
            new WciField("vector", 0, 31)
        }),
        new WciRegister("wci_ca_first_packet_0", 0x20060, 1, new WciField[] {
            new WciField("addr", 58, 63),
            new WciField("rtransid", 36, 44),
            new WciField("scnid", 28, 35),
            new WciField("rtid", 15, 19),
            new WciField("snid", 11, 14),
            new WciField("opcode", 5, 10),
            new WciField("stripe", 4, 4),
            new WciField("dnid", 0, 3)
        }),
        new WciRegister("wci_ca_first_packet_1", 0x20080, 1, new WciField[] {
            new WciField("addr", 0, 30)
        }),
        new WciRegister("wci_ca_ecc_address", 0x200A0, 1, new WciField[] {
            new WciField("data", 63, 63),
            new WciField("ue", 62, 62),
            new WciField("passthru", 61, 61),
            new WciField("addr", 0, 36)
        }),
        new WciRegister("wci_ca_error_transaction", 0x200C0, 1, new WciField[] {
            new WciField("status", 60, 63),
            new WciField("esr_reg", 59, 59),
            new WciField("esr_index", 55, 58),
            new WciField("ctid", 50, 54),
            new WciField("targid", 41, 49),
            new WciField("second_atransid", 37, 40),
            new WciField("first_atransid", 33, 36),
            new WciField("cmd_grant_1", 32, 32),
            new WciField("cmd_grant_2", 31, 31),
            new WciField("reissue_pending_1", 30, 30),
            new WciField("reissue_pending_2", 29, 29),
            new WciField("transid_released", 28, 28),
            new WciField("const_grant", 27, 27),
            new WciField("map_grant", 26, 26),
            new WciField("map_queued", 25, 25),
            new WciField("reuse_timeout", 24, 24),
            new WciField("data_timeout", 23, 23),
            new WciField("aphase_timeout", 22, 22),
            new WciField("pkt_sent", 21, 21),
            new WciField("pkt_queued", 20, 20),
            new WciField("cpi_inval", 19, 19),
            new WciField("cpi_queued", 18, 18),
            new WciField("cpi_err", 17, 17),
            new WciField("cpi_rcv2", 16, 16),
            new WciField("cpi_rcv1", 15, 15),
            new WciField("dc_atom_err", 14, 14),
            new WciField("dc_snd2", 13, 13),
            new WciField("dc_rcv2", 12, 12),
            new WciField("dc_err1", 11, 11),
            new WciField("pull_late", 10, 10),
            new WciField("pull_timeout", 9, 9),
            new WciField("pull_cleared", 8, 8),
            new WciField("pull_err", 7, 7),
            new WciField("pull_ok", 6, 6),
            new WciField("snoop_late", 5, 5),
            new WciField("snoop2", 3, 4),
            new WciField("snoop1", 0, 2)
        }),
        new WciRegister("wci_ca_timeout_config", 0x200E0, 1, new WciField[] {
            new WciField("dphase_disable", 57, 57),
            new WciField("dphase_freeze", 56, 56),
            new WciField("dphase_dest_mag", 52, 53),
            new WciField("dphase_dest_val", 44, 51),
            new WciField("dphase_pass_mag", 40, 41),
            new WciField("dphase_pass_val", 32, 39),
            new WciField("aphase_disable", 29, 29),
            new WciField("aphase_freeze", 28, 28),
            new WciField("aphase_mag", 24, 25),
            new WciField("aphase_val", 16, 23),
            new WciField("reuse_disable", 14, 14),
            new WciField("reuse_freeze", 13, 13),
            new WciField("reuse_mag", 11, 12),
            new WciField("reuse_val", 0, 10)
        }),
        new WciRegister("wci_ca_config", 0x20100, 1, new WciField[] {
            new WciField("cluster_disable", 5, 5),
            new WciField("reuse_timeout_limit", 0, 4)
        }),
        new WciRegister("wci_ca_esr_0", 0x20120, 1, new WciField[] {
            new WciField("acc_unexpect_cpi_ack", 30, 30),
            new WciField("acc_unexpect_dc_ack", 29, 29),
            new WciField("acc_unexpect_pull", 28, 28),
            new WciField("acc_unexpect_reissue", 27, 27),
            new WciField("acc_atomic_map_mismatch", 26, 26),
            new WciField("acc_unmapped", 25, 25),
            new WciField("acc_uncorrectable_mtag_error", 24, 24),
            new WciField("acc_uncorrectable_data_error", 23, 23),
            new WciField("acc_correctable_mtag_error", 22, 22),
            new WciField("acc_correctable_data_error", 21, 21),
            new WciField("acc_dstat_inconsistent", 20, 20),
            new WciField("acc_mtag_mismatch_within_hcl", 19, 19),
            new WciField("acc_mtag_mismatch_between_hcls", 18, 18),
            new WciField("acc_remote_timeout", 17, 17),
            new WciField("acc_local_timeout", 16, 16),
            new WciField("first_error", 15, 15),
            new WciField("unexpect_cpi_ack", 14, 14),
            new WciField("unexpect_dc_ack", 13, 13),
            new WciField("unexpect_pull", 12, 12),
            new WciField("unexpect_reissue", 11, 11),
            new WciField("atomic_map_mismatch", 10, 10),
            new WciField("unmapped", 9, 9),
            new WciField("uncorrectable_mtag_error", 8, 8),
            new WciField("uncorrectable_data_error", 7, 7),
            new WciField("correctable_mtag_error", 6, 6),
            new WciField("correctable_data_error", 5, 5),
            new WciField("dstat_inconsistent", 4, 4),
            new WciField("mtag_mismatch_within_hcl", 3, 3),
            new WciField("mtag_mismatch_between_hcls", 2, 2),
            new WciField("remote_timeout", 1, 1),
            new WciField("local_timeout", 0, 0)
        }),
        new WciRegister("wci_ca_esr_1", 0x20140, 1, new WciField[] {
            new WciField("acc_internal_error", 19, 19),
            new WciField("acc_cmmu_ecc_error", 18, 18),
            new WciField("acc_wrong_cmd", 17, 17),
            new WciField("acc_data_phase_timeout", 16, 16),
            new WciField("first_error", 15, 15),
            new WciField("internal_error", 3, 3),
            new WciField("cmmu_ecc_error", 2, 2),
            new WciField("wrong_cmd", 1, 1),
            new WciField("data_phase_timeout", 0, 0),
            new WciField("acc_qlimit_timeout", 20, 20),
            new WciField("qlimit_timeout", 4, 4)
        }),
        new WciRegister("wci_ca_esr_mask", 0x20160, 1, new WciField[] {
            new WciField("internal_error", 19, 19),
            new WciField("cmmu_ecc_error", 18, 18),
            new WciField("wrong_cmd", 17, 17),
            new WciField("data_phase_timeout", 16, 16),
            new WciField("unexpect_cpi_ack", 14, 14),
            new WciField("unexpect_dc_ack", 13, 13),
            new WciField("unexpect_pull", 12, 12),
            new WciField("unexpect_reissue", 11, 11),
            new WciField("atomic_map_mismatch", 10, 10),
            new WciField("unmapped", 9, 9),
            new WciField("uncorrectable_mtag_error", 8, 8),
            new WciField("uncorrectable_data_error", 7, 7),
            new WciField("correctable_mtag_error", 6, 6),
            new WciField("correctable_data_error", 5, 5),
            new WciField("dstat_inconsistent", 4, 4),
            new WciField("mtag_mismatch_within_hcl", 3, 3),
            new WciField("mtag_mismatch_between_hcls", 2, 2),
            new WciField("remote_timeout", 1, 1),
            new WciField("local_timeout", 0, 0),
            new WciField("qlimit_timeout", 20, 20)
        }),
        new WciRegister("wci_cluster_sync", 0x20180, 1, new WciField[] {
            new WciField("sync_in_progress", 63, 63),
            new WciField("cag_busy", 0, 31)
        }),
        new WciRegister("wci_board2cnid_array", 0x30000, 36, new WciField[] {
            new WciField("data", 0, 7)
        }),
        new WciRegister("wci_inid2dnid_array", 0x30800, 64, new WciField[] {
            new WciField("dnid", 0, 3)
        }),
        new WciRegister("wci_ra_freeze", 0x31000, 1, new WciField[] {
            new WciField("vector", 0, 31)
        }),
        new WciRegister("wci_ra_busy", 0x31020, 1, new WciField[] {
            new WciField("request_synch", 32, 63),
            new WciField("vector", 0, 31)
        }),
        new WciRegister("wci_ra_first_error_agent", 0x31040, 1, new WciField[] {
            new WciField("esr_reg", 63, 63),
            new WciField("esr_index", 59, 62),
            new WciField("instance", 0, 4)
        }),
        new WciRegister("wci_ra_first_packet_0", 0x31060, 1, new WciField[] {
            new WciField("lo", 0, 63)
        }),
        new WciRegister("wci_ra_first_packet_1", 0x31080, 1, new WciField[] {
            new WciField("esr_reg", 63, 63),
            new WciField("esr_index", 59, 62),
            new WciField("sfq_input", 57, 58),
            new WciField("transaction_type", 51, 56),
            new WciField("hi", 0, 30)
        }),
        new WciRegister("wci_ra_ecc_address", 0x310A0, 1, new WciField[] {
            new WciField("data", 63, 63),
            new WciField("ue", 62, 62),
            new WciField("atransid", 53, 61),
            new WciField("transaction_type", 47, 52),
            new WciField("addr", 4, 42)
        }),
        new WciRegister("wci_ra_error_transaction_0", 0x310C0, 1, new WciField[] {
            new WciField("esr_reg", 63, 63),
            new WciField("esr_index", 59, 62),
            new WciField("cesr_index", 48, 55),
            new WciField("atransid", 39, 47),
            new WciField("addr", 0, 38)
        }),
        new WciRegister("wci_ra_error_transaction_1", 0x310E0, 1, new WciField[] {
            new WciField("fsm_state", 57, 63),
            new WciField("rtid", 28, 31),
            new WciField("dh_errors", 20, 26),
            new WciField("error_code", 16, 19),
            new WciField("rcv_cntr", 14, 15),
            new WciField("snd_cntr", 12, 13),
            new WciField("tmot_err", 11, 11),
            new WciField("rh_err", 10, 10),
            new WciField("transaction_type", 4, 9)
        }),
        new WciRegister("wci_ra_timeout_config", 0x31100, 1, new WciField[] {
            new WciField("clus_disable", 41, 41),
            new WciField("clus_freeze", 40, 40),
            new WciField("clus_aphase_mag", 36, 37),
            new WciField("clus_aphase_val", 26, 33),
            new WciField("clus_dphase_mag", 24, 25),
            new WciField("clus_dphase_val", 16, 23),
            new WciField("ssm_disable", 13, 13),
            new WciField("ssm_freeze", 12, 12),
            new WciField("ssm_mag", 8, 9),
            new WciField("ssm_val", 0, 7)
        }),
        new WciRegister("wci_ra_esr_0", 0x31120, 1, new WciField[] {
            new WciField("acc_ssm_timeout", 30, 30),
            new WciField("acc_wrong_reply", 29, 29),
            new WciField("acc_illegal_sender", 28, 28),
            new WciField("acc_not_expected_reply", 27, 27),
            new WciField("acc_unexpected_snid", 25, 25),
            new WciField("acc_wrong_safari_command", 24, 24),
            new WciField("acc_non_block_trans", 23, 23),
            new WciField("acc_cesr_error_wrong", 22, 22),
            new WciField("acc_cluster_local_timeout", 21, 21),
            new WciField("acc_cluster_remote_timeout", 20, 20),
            new WciField("acc_mtag_mismatch_between_hcls", 19, 19),
            new WciField("acc_mtag_mismatch_within_hcl", 18, 18),
            new WciField("acc_dstat_inconsistent", 17, 17),
            new WciField("acc_mtag_not_gm", 16, 16),
            new WciField("first_error", 15, 15),
            new WciField("ssm_timeout", 14, 14),
            new WciField("wrong_reply", 13, 13),
            new WciField("illegal_sender", 12, 12),
            new WciField("not_expected_reply", 11, 11),
            new WciField("unexpected_snid", 9, 9),
            new WciField("wrong_safari_command", 8, 8),
            new WciField("non_block_trans", 7, 7),
            new WciField("cesr_error_wrong", 6, 6),
            new WciField("cluster_local_timeout", 5, 5),
            new WciField("cluster_remote_timeout", 4, 4),
            new WciField("mtag_mismatch_between_hcls", 3, 3),
            new WciField("mtag_mismatch_within_hcl", 2, 2),
            new WciField("dstat_inconsistent", 1, 1),
            new WciField("mtag_not_gm", 0, 0),
            new WciField("acc_qlimit_timeout", 26, 26),
            new WciField("qlimit_timeout", 10, 10)
        }),
        new WciRegister("wci_ra_esr_1", 0x31140, 1, new WciField[] {
            new WciField("acc_write_lockout", 30, 30),
            new WciField("acc_unexpected_mtag", 29, 29),
            new WciField("acc_address_not_mapped", 28, 28),
            new WciField("acc_illegal_home_node", 27, 27),
            new WciField("acc_lpa2ga_ecc_error", 26, 26),
            new WciField("acc_lpa2ga_violation", 25, 25),
            new WciField("acc_unexpected_send_ack", 24, 24),
            new WciField("acc_unexpected_receive_ack", 23, 23),
            new WciField("acc_invalid_reply_pattern", 22, 22),
            new WciField("acc_hw_protocol_error", 21, 21),
            new WciField("acc_hw_fifo_ovfl_unfl", 20, 20),
            new WciField("acc_correctable_mtag_error", 19, 19),
            new WciField("acc_correctable_data_error", 18, 18),
            new WciField("acc_uncorrectable_mtag_error", 17, 17),
            new WciField("acc_uncorrectable_data_error", 16, 16),
            new WciField("first_error", 15, 15),
            new WciField("write_lockout", 14, 14),
            new WciField("unexpected_mtag", 13, 13),
            new WciField("address_not_mapped", 12, 12),
            new WciField("illegal_home_node", 11, 11),
            new WciField("lpa2ga_ecc_error", 10, 10),
            new WciField("lpa2ga_violation", 9, 9),
            new WciField("unexpected_send_ack", 8, 8),
            new WciField("unexpected_receive_ack", 7, 7),
            new WciField("invalid_reply_pattern", 6, 6),
            new WciField("hw_protocol_error", 5, 5),
            new WciField("hw_fifo_ovfl_unfl", 4, 4),
            new WciField("correctable_mtag_error", 3, 3),
            new WciField("correctable_data_error", 2, 2),
            new WciField("uncorrectable_mtag_error", 1, 1),
            new WciField("uncorrectable_data_error", 0, 0)
        }),
        new WciRegister("wci_ra_esr_mask", 0x31160, 1, new WciField[] {
            new WciField("write_lockout", 30, 30),
            new WciField("unexpected_mtag", 29, 29),
            new WciField("address_not_mapped", 28, 28),
            new WciField("illegal_home_node", 27, 27),
            new WciField("lpa2ga_ecc_error", 26, 26),
            new WciField("lpa2ga_violation", 25, 25),
            new WciField("unexpected_send_ack", 24, 24),
            new WciField("unexpected_receive_ack", 23, 23),
            new WciField("invalid_reply_pattern", 22, 22),
            new WciField("hw_protocol_error", 21, 21),
            new WciField("hw_fifo_ovfl_unfl", 20, 20),
            new WciField("correctable_mtag_error", 19, 19),
            new WciField("correctable_data_error", 18, 18),
            new WciField("uncorrectable_mtag_error", 17, 17),
            new WciField("uncorrectable_data_error", 16, 16),
            new WciField("ssm_timeout", 14, 14),
            new WciField("wrong_reply", 13, 13),
            new WciField("illegal_sender", 12, 12),
            new WciField("not_expected_reply", 11, 11),
            new WciField("unexpected_snid", 9, 9),
            new WciField("wrong_safari_command", 8, 8),
            new WciField("non_block_trans", 7, 7),
            new WciField("cesr_error_wrong", 6, 6),
            new WciField("cluster_local_timeout", 5, 5),
            new WciField("cluster_remote_timeout", 4, 4),
            new WciField("mtag_mismatch_between_hcls", 3, 3),
            new WciField("mtag_mismatch_within_hcl", 2, 2),
            new WciField("dstat_inconsistent", 1, 1),
            new WciField("mtag_not_gm", 0, 0),
            new WciField("qlimit_timeout", 10, 10)
        }),
        new WciRegister("wci_ra_status_array", 0x31400, 32, new WciField[] {
            new WciField("fsm_state", 57, 63),
            new WciField("dtargid", 48, 56),
            new WciField("atransid", 39, 47),
            new WciField("addr", 0, 38)
        }),
        new WciRegister("wci_ra_status_2_array", 0x31800, 32, new WciField[] {
            new WciField("tflg_ecc", 63, 63),
            new WciField("replies_rcvd_vld", 62, 62),
            new WciField("stripe", 61, 61),
            new WciField("rh_sm", 59, 60),
            new WciField("rcvd_mtag", 56, 58),
            new WciField("cesr_index", 48, 55),
            new WciField("ntransid", 39, 47),
            new WciField("dtarg", 38, 38),
            new WciField("saw_s_ack", 37, 37),
            new WciField("saw_h_d", 36, 36),
            new WciField("saw_s_d", 35, 35),
            new WciField("saw_h_pull", 34, 34),
            new WciField("saw_h_pull_m", 33, 33),
            new WciField("saw_h_pull_i", 32, 32),
            new WciField("replies_rcvd", 16, 31),
            new WciField("rcv_cntr", 14, 15),
            new WciField("snd_cntr", 12, 13),
            new WciField("saw_h_nack", 11, 11),
            new WciField("saw_h_err", 10, 10),
            new WciField("transaction_type", 4, 9),
            new WciField("hnid", 0, 3)
        }),
        new WciRegister("wci_ra_write_lockout_status", 0x31C00, 1, new WciField[] {
            new WciField("link_stripe", 8, 9),
            new WciField("nc_slice", 0, 7)
        }),
        new WciRegister("wci_rag_route_map0", 0x31C20, 1, new WciField[] {
            new WciField("node15_tlink", 45, 46),
            new WciField("node14_tlink", 42, 43),
            new WciField("node13_tlink", 39, 40),
            new WciField("node12_tlink", 36, 37),
            new WciField("node11_tlink", 33, 34),
            new WciField("node10_tlink", 30, 31),
            new WciField("node9_tlink", 27, 28),
            new WciField("node8_tlink", 24, 25),
            new WciField("node7_tlink", 21, 22),
            new WciField("node6_tlink", 18, 19),
            new WciField("node5_tlink", 15, 16),
            new WciField("node4_tlink", 12, 13),
            new WciField("node3_tlink", 9, 10),
            new WciField("node2_tlink", 6, 7),
            new WciField("node1_tlink", 3, 4),
            new WciField("node0_tlink", 0, 1)
        }),
        new WciRegister("wci_rag_route_map1", 0x31C40, 1, new WciField[] {
            new WciField("node15_tlink", 45, 46),
            new WciField("node14_tlink", 42, 43),
            new WciField("node13_tlink", 39, 40),
            new WciField("node12_tlink", 36, 37),
            new WciField("node11_tlink", 33, 34),
            new WciField("node10_tlink", 30, 31),
            new WciField("node9_tlink", 27, 28),
            new WciField("node8_tlink", 24, 25),
            new WciField("node7_tlink", 21, 22),
            new WciField("node6_tlink", 18, 19),
            new WciField("node5_tlink", 15, 16),
            new WciField("node4_tlink", 12, 13),
            new WciField("node3_tlink", 9, 10),
            new WciField("node2_tlink", 6, 7),
            new WciField("node1_tlink", 3, 4),
            new WciField("node0_tlink", 0, 1)
        }),
        new WciRegister("wci_cluster_error_status_array", 0x32000, 256, new WciField[] {
            new WciField("not_valid", 4, 4),
            new WciField("lvalue", 0, 3),
            new WciField("disable_fail_fast", 5, 5)
        }),
        new WciRegister("wci_cluster_error_count", 0x34000, 1, new WciField[] {
            new WciField("value", 0, 63)
        }),
        new WciRegister("wci_ha_freeze", 0x40000, 1, new WciField[] {
            new WciField("vector", 0, 15)
        }),
        new WciRegister("wci_ha_busy", 0x40020, 1, new WciField[] {
            new WciField("vector", 0, 15)
        }),
        new WciRegister("wci_ha_first_error_agent", 0x40040, 1, new WciField[] {
            new WciField("esr_reg", 63, 63),
            new WciField("esr_index", 59, 62),
            new WciField("instance", 0, 4)
        }),
        new WciRegister("wci_ha_first_packet_0", 0x40060, 1, new WciField[] {
            new WciField("lo_a", 36, 63),
            new WciField("lo_b", 0, 27),
        }),
        new WciRegister("wci_ha_first_packet_1", 0x40080, 1, new WciField[] {
            new WciField("esr_reg", 63, 63),
            new WciField("esr_index", 59, 62),
            new WciField("hi", 0, 30)
        }),
        new WciRegister("wci_ha_ecc_address", 0x400A0, 1, new WciField[] {
            new WciField("data", 63, 63),
            new WciField("ue", 62, 62),
            new WciField("addr", 4, 42)
        }),
        new WciRegister("wci_ha_error_address", 0x400C0, 1, new WciField[] {
            new WciField("esr_reg", 63, 63),
            new WciField("esr_index", 59, 62),
            new WciField("addr", 4, 42)
        }),
        new WciRegister("wci_ha_timeout_config", 0x400E0, 1, new WciField[] {
            new WciField("ssm_disable", 13, 13),
            new WciField("ssm_freeze", 12, 12),
            new WciField("ssm_mag", 8, 9),
            new WciField("ssm_val", 0, 7)
        }),
        new WciRegister("wci_ha_esr_0", 0x40100, 1, new WciField[] {
            new WciField("acc_unexpected_snid", 28, 28),
            new WciField("acc_address_not_mapped_io", 27, 27),
            new WciField("acc_dir_parity_error", 26, 26),
            new WciField("acc_not_expected_compl", 25, 25),
            new WciField("acc_illegal_sender", 24, 24),
            new WciField("acc_wrong_cmd", 23, 23),
            new WciField("acc_uncorrectable_mtag_error", 22, 22),
            new WciField("acc_uncorrectable_data_error", 21, 21),
            new WciField("acc_correctable_mtag_error", 20, 20),
            new WciField("acc_correctable_data_error", 19, 19),
            new WciField("acc_mtag_mismatch_within_hcl", 18, 18),
            new WciField("acc_mtag_mismatch_between_hcls", 17, 17),
            new WciField("acc_timeout", 16, 16),
            new WciField("first_error", 15, 15),
            new WciField("unexpected_snid", 12, 12),
            new WciField("address_not_mapped_io", 11, 11),
            new WciField("dir_parity_error", 10, 10),
            new WciField("not_expected_compl", 9, 9),
            new WciField("illegal_sender", 8, 8),
            new WciField("wrong_cmd", 7, 7),
            new WciField("uncorrectable_mtag_error", 6, 6),
            new WciField("uncorrectable_data_error", 5, 5),
            new WciField("correctable_mtag_error", 4, 4),
            new WciField("correctable_data_error", 3, 3),
            new WciField("mtag_mismatch_within_hcl", 2, 2),
            new WciField("mtag_mismatch_between_hcls", 1, 1),
            new WciField("timeout", 0, 0)
        }),
        new WciRegister("wci_ha_esr_1", 0x40120, 1, new WciField[] {
            new WciField("acc_gnr_err", 21, 21),
            new WciField("acc_hw_err", 20, 20),
            new WciField("acc_address_not_mapped", 19, 19),
            new WciField("acc_dstat_inconsistent", 18, 18),
            new WciField("acc_mtag_not_gm", 17, 17),
            new WciField("acc_unexpected_mtag", 16, 16),
            new WciField("first_error", 15, 15),
            new WciField("gnr_err", 5, 5),
            new WciField("hw_err", 4, 4),
            new WciField("address_not_mapped", 3, 3),
            new WciField("dstat_inconsistent", 2, 2),
            new WciField("mtag_not_gm", 1, 1),
            new WciField("unexpected_mtag", 0, 0),
        }),
        new WciRegister("wci_ha_hw_err_status", 0x40140, 1, new WciField[] {
            new WciField("oh_error_case_fall_through", 18, 18),
            new WciField("dir_fetchq_ovfl", 17, 17),
            new WciField("dir_fetchq_unfl", 16, 16),
            new WciField("srq4_errors_ovfl", 15, 15),
            new WciField("srq4_errors_unfl", 14, 14),
            new WciField("srq3_errors_ovfl", 13, 13),
            new WciField("srq3_errors_unfl", 12, 12),
            new WciField("srq2_errors_ovfl", 11, 11),
            new WciField("srq2_errors_unfl", 10, 10),
            new WciField("srq1_errors_ovfl", 9, 9),
            new WciField("srq1_errors_unfl", 8, 8),
            new WciField("kmapq_errors_ovfl", 7, 7),
            new WciField("kmapq_errors_unfl", 6, 6),
            new WciField("ohq_errors_ovfl", 5, 5),
            new WciField("ohq_errors_unfl", 4, 4),
            new WciField("shq_errors_ovfl", 3, 3),
            new WciField("shq_errors_unfl", 2, 2),
            new WciField("dhc_all_uexp_rcv_error", 1, 1),
            new WciField("dhc_all_uexp_snd_error", 0, 0),
        }),
        new WciRegister("wci_ha_esr_mask", 0x40160, 1, new WciField[] {
            new WciField("gnr_err", 21, 21),
            new WciField("hw_err", 20, 20),
            new WciField("address_not_mapped", 19, 19),
            new WciField("dstat_inconsistent", 18, 18),
            new WciField("mtag_not_gm", 17, 17),
            new WciField("unexpected_mtag", 16, 16),
            new WciField("unexpected_snid", 12, 12),
            new WciField("address_not_mapped_io", 11, 11),
            new WciField("dir_parity_error", 10, 10),
            new WciField("not_expected_compl", 9, 9),
            new WciField("illegal_sender", 8, 8),
            new WciField("wrong_cmd", 7, 7),
            new WciField("uncorrectable_mtag_error", 6, 6),
            new WciField("uncorrectable_data_error", 5, 5),
            new WciField("correctable_mtag_error", 4, 4),
            new WciField("correctable_data_error", 3, 3),
            new WciField("mtag_mismatch_within_hcl", 2, 2),
            new WciField("mtag_mismatch_between_hcls", 1, 1),
            new WciField("timeout", 0, 0)
        }),
        new WciRegister("wci_probe_memory", 0x40180, 1, new WciField[] {
            new WciField("done", 63, 63),
            new WciField("in_progress", 62, 62),
            new WciField("mtag", 44, 46),
            new WciField("address", 4, 42)
        }),
        new WciRegister("wci_ha_status_array", 0x40200, 16, new WciField[] {
            new WciField("orig_atransid", 55, 63),
            new WciField("orig_rtid", 50, 54),
            new WciField("dispatched_op", 44, 49),
            new WciField("orig_addr", 4, 42),
            new WciField("orig_snid", 0, 3)
        }),
        new WciRegister("wci_ha_status_2_array", 0x40400, 16, new WciField[] {
            new WciField("dir_vld", 33, 33),
            new WciField("dir_hit", 32, 32),
            new WciField("old_dir_entry", 20, 31),
            new WciField("old_mtag", 16, 18),
            new WciField("dir_copt", 14, 15),
            new WciField("data_copt", 12, 13),
            new WciField("safari_thread", 8, 8),
            new WciField("auxid_thread", 7, 7),
            new WciField("cmpl_thread", 6, 6),
            new WciField("data_sent_thread", 5, 5),
            new WciField("data_rcvd_thread", 4, 4),
            new WciField("dob_clrd_thread", 3, 3),
            new WciField("hdr_sent_thread", 2, 2),
            new WciField("constmap_thread", 1, 1),
            new WciField("pull_seen_thread", 0, 0)
        }),
        new WciRegister("wci_ha_config", 0x40600, 1, new WciField[] {
            new WciField("snid_in_mask", 8, 8),
            new WciField("disable_same_box_opt", 7, 7),
            new WciField("migratory_sharing_ctrl", 0, 6)
        }),
        new WciRegister("wci_hag_route_map0", 0x40620, 1, new WciField[] {
            new WciField("node15_tlink", 45, 46),
            new WciField("node14_tlink", 42, 43),
            new WciField("node13_tlink", 39, 40),
            new WciField("node12_tlink", 36, 37),
            new WciField("node11_tlink", 33, 34),
            new WciField("node10_tlink", 30, 31),
            new WciField("node9_tlink", 27, 28),
            new WciField("node8_tlink", 24, 25),
            new WciField("node7_tlink", 21, 22),
            new WciField("node6_tlink", 18, 19),
            new WciField("node5_tlink", 15, 16),
            new WciField("node4_tlink", 12, 13),
            new WciField("node3_tlink", 9, 10),
            new WciField("node2_tlink", 6, 7),
            new WciField("node1_tlink", 3, 4),
            new WciField("node0_tlink", 0, 1)
        }),
        new WciRegister("wci_hag_route_map1", 0x40640, 1, new WciField[] {
            new WciField("node15_tlink", 45, 46),
            new WciField("node14_tlink", 42, 43),
            new WciField("node13_tlink", 39, 40),
            new WciField("node12_tlink", 36, 37),
            new WciField("node11_tlink", 33, 34),
            new WciField("node10_tlink", 30, 31),
            new WciField("node9_tlink", 27, 28),
            new WciField("node8_tlink", 24, 25),
            new WciField("node7_tlink", 21, 22),
            new WciField("node6_tlink", 18, 19),
            new WciField("node5_tlink", 15, 16),
            new WciField("node4_tlink", 12, 13),
            new WciField("node3_tlink", 9, 10),
            new WciField("node2_tlink", 6, 7),
            new WciField("node1_tlink", 3, 4),
            new WciField("node0_tlink", 0, 1)
        }),
        /* ############################################### */
        /* ############################################### */
        /* non-shadow registers at 0x42000-0x45FFF         */
        /* ############################################### */
        /* ############################################### */
        /* not included:   EMISS memory arrays             */
        /* ############################################### */
        new WciRegister("wci_emiss_cntl_array", 0x42000, 16, new WciField[] {
            new WciField("auto_reset_active", 50, 50),
            new WciField("enabled", 49, 49),
            new WciField("address", 12, 48),
            new WciField("nid", 8, 11),
            new WciField("length", 6, 7),
            new WciField("event0", 3, 5),
            new WciField("event1", 0, 2)
        }),
        new WciRegister("wci_emiss_data_array", 0x42200, 16, new WciField[] {
            new WciField("event0_count", 34, 43),
            new WciField("event1_count", 24, 33),
            new WciField("event0_count_all", 12, 23),
            new WciField("event1_count_all", 0, 11)
        }),
        new WciRegister("wci_emiss_reset_ctl", 0x42400, 1, new WciField[] {
            new WciField("auto_reset_mask", 12, 21),
            new WciField("count", 0, 11)
        }),
        new WciRegister("wci_global_emiss_counter", 0x42420, 1, new WciField[] {
            new WciField("count", 0, 23)
        }),
        new WciRegister("wci_sa_freeze", 0x50000, 1, new WciField[] {
            new WciField("vector", 0, 7)
        }),
        new WciRegister("wci_sa_busy", 0x50020, 1, new WciField[] {
            new WciField("vector", 0, 7)
        }),
        new WciRegister("wci_sa_first_error_agent", 0x50040, 1, new WciField[] {
            new WciField("esr_reg", 63, 63),
            new WciField("esr_index", 59, 62),
            new WciField("instance", 0, 2)
        }),
        new WciRegister("wci_sa_first_packet_0", 0x50060, 1, new WciField[] {
            new WciField("ntransid", 48, 56),
            new WciField("cmr", 45, 45),
            new WciField("otransid", 36, 44),
            new WciField("rnid", 30, 33),
            new WciField("r2e", 26, 29),
            new WciField("emiss", 25, 25),
            new WciField("htid", 20, 23),
            new WciField("rtid", 15, 19),
            new WciField("snid", 11, 14),
            new WciField("msgop", 7, 10),
            new WciField("htyp", 5, 6),
            new WciField("stripe", 4, 4),
            new WciField("dnid", 0, 3)
        }),
        new WciRegister("wci_sa_first_packet_1", 0x50080, 1, new WciField[] {
            new WciField("esr_reg", 63, 63),
            new WciField("esr_index", 59, 62),
            /* hi[57] == 0 -> s_entry 1 is error
             * hi[57] == 1 -> s_entry 2 is error
             * hi[58] == 0 -> a_entry 1 is error
             */
            new WciField("a_entry", 58, 58),
            new WciField("s_entry", 57, 57),
            new WciField("ga", 5, 42)
        }),
        new WciRegister("wci_sa_ecc_address", 0x500A0, 1, new WciField[] {
            new WciField("data", 63, 63),
            new WciField("ue", 62, 62),
            new WciField("addr", 5, 42)
        }),
        new WciRegister("wci_sa_timeout_config", 0x500C0, 1, new WciField[] {
            new WciField("ssm_disable", 13, 13),
            new WciField("ssm_freeze", 12, 12),
            new WciField("ssm_mag", 8, 9),
            new WciField("ssm_val", 0, 7)
        }),
        new WciRegister("wci_sa_esr_0", 0x500E0, 1, new WciField[] {
            new WciField("acc_hw_err", 30, 30),
            new WciField("acc_address_not_owned", 29, 29),
            new WciField("acc_address_not_mapped", 28, 28),
            new WciField("acc_ga2lpa_ecc_error", 27, 27),
            new WciField("acc_rip_multi_hit", 26, 26),
            new WciField("acc_illegal_sender", 25, 25),
            new WciField("acc_wrong_demand", 24, 24),
            new WciField("acc_uncorrectable_mtag_error", 23, 23),
            new WciField("acc_uncorrectable_data_error", 22, 22),
            new WciField("acc_correctable_mtag_error", 21, 21),
            new WciField("acc_correctable_data_error", 20, 20),
            new WciField("acc_mtag_mismatch_within_hcl", 19, 19),
            new WciField("acc_mtag_mismatch_between_hcls", 18, 18),
            new WciField("acc_unexpected_mtag", 17, 17),
            new WciField("acc_timeout", 16, 16),
            new WciField("first_error", 15, 15),
            new WciField("hw_err", 14, 14),
            new WciField("address_not_owned", 13, 13),
            new WciField("address_not_mapped", 12, 12),
            new WciField("ga2lpa_ecc_error", 11, 11),
            new WciField("rip_multi_hit", 10, 10),
            new WciField("illegal_sender", 9, 9),
            new WciField("wrong_demand", 8, 8),
            new WciField("uncorrectable_mtag_error", 7, 7),
            new WciField("uncorrectable_data_error", 6, 6),
            new WciField("correctable_mtag_error", 5, 5),
            new WciField("correctable_data_error", 4, 4),
            new WciField("mtag_mismatch_within_hcl", 3, 3),
            new WciField("mtag_mismatch_between_hcls", 2, 2),
            new WciField("unexpected_mtag", 1, 1),
            new WciField("timeout", 0, 0)
        }),
        new WciRegister("wci_sa_hw_err_state", 0x50100, 1, new WciField[] {
            new WciField("sh_queue_overflow", 7, 7),
            new WciField("sh_wrong_stid", 6, 6),
            new WciField("sh_unexpected_snoop", 5, 5),
            new WciField("oh_queue_overflow", 4, 4),
            new WciField("oh_wrong_stid", 3, 3),
            new WciField("oh_unexpected_ordered", 2, 2),
            new WciField("unexpected_send_ack", 1, 1),
            new WciField("unexpected_receive_ack", 0, 0)
        }),
        new WciRegister("wci_sa_esr_mask", 0x50120, 1, new WciField[] {
            new WciField("hw_err", 14, 14),
            new WciField("address_not_owned", 13, 13),
            new WciField("address_not_mapped", 12, 12),
            new WciField("ga2lpa_ecc_error", 11, 11),
            new WciField("rip_multi_hit", 10, 10),
            new WciField("illegal_sender", 9, 9),
            new WciField("wrong_demand", 8, 8),
            new WciField("uncorrectable_mtag_error", 7, 7),
            new WciField("uncorrectable_data_error", 6, 6),
            new WciField("correctable_mtag_error", 5, 5),
            new WciField("correctable_data_error", 4, 4),
            new WciField("mtag_mismatch_within_hcl", 3, 3),
            new WciField("mtag_mismatch_between_hcls", 2, 2),
            new WciField("unexpected_mtag", 1, 1),
            new WciField("timeout", 0, 0)
        }),
        new WciRegister("wci_sa_status_array", 0x50200, 8, new WciField[] {
            new WciField("receive_count", 19, 20),
            new WciField("send_count", 16, 18),
            new WciField("owned", 15, 15),
            new WciField("first_mtag", 12, 14),
            new WciField("atransid_3_0", 8, 11),
            new WciField("ga2lpa_status", 4, 5),
            new WciField("msgop", 0, 3)
        }),
        new WciRegister("wci_sa_status_2_array", 0x50300, 8, new WciField[] {
            new WciField("send_done", 10, 10),
            new WciField("ph_done", 9, 9),
            new WciField("got_2nd_snoop", 8, 8),
            new WciField("got_1st_snoop", 7, 7),
            new WciField("got_2nd_ord", 6, 6),
            new WciField("got_1st_ord", 5, 5),
            new WciField("sf_3_done", 4, 4),
            new WciField("sf_2_done", 3, 3),
            new WciField("dsh_done", 2, 2),
            new WciField("drh_done", 1, 1),
            new WciField("req_done", 0, 0)
        }),
        new WciRegister("wci_sa_status_3_array", 0x50400, 8, new WciField[] {
            new WciField("ntransid", 4, 12),
            new WciField("snid", 0, 3)
        }),
        new WciRegister("wci_sa_status_4_array", 0x50500, 8, new WciField[] {
            new WciField("otransid", 24, 32),
            new WciField("rnid", 20, 23),
            new WciField("replies_2_exp", 16, 19),
            new WciField("htid", 12, 15),
            new WciField("rtid", 4, 8),
            new WciField("emiss", 1, 1),
            new WciField("stripe", 0, 0)
        }),
        new WciRegister("wci_sa_status_5_array", 0x50600, 8, new WciField[] {
            new WciField("original_ga", 13, 42),
            new WciField("cmr", 0, 0)
        }),
        new WciRegister("wci_sa_status_6_array", 0x50700, 8, new WciField[] {
            new WciField("safari_addr_42", 42, 42),
            new WciField("safari_addr_41_38", 38, 41),
            new WciField("safari_addr_37", 37, 37),
            new WciField("safari_addr_36_5", 5, 36)
        }),
        new WciRegister("wci_sag_route_map0", 0x50800, 1, new WciField[] {
            new WciField("node15_tlink", 45, 46),
            new WciField("node14_tlink", 42, 43),
            new WciField("node13_tlink", 39, 40),
            new WciField("node12_tlink", 36, 37),
            new WciField("node11_tlink", 33, 34),
            new WciField("node10_tlink", 30, 31),
            new WciField("node9_tlink", 27, 28),
            new WciField("node8_tlink", 24, 25),
            new WciField("node7_tlink", 21, 22),
            new WciField("node6_tlink", 18, 19),
            new WciField("node5_tlink", 15, 16),
            new WciField("node4_tlink", 12, 13),
            new WciField("node3_tlink", 9, 10),
            new WciField("node2_tlink", 6, 7),
            new WciField("node1_tlink", 3, 4),
            new WciField("node0_tlink", 0, 1)
        }),
        new WciRegister("wci_sag_route_map1", 0x50820, 1, new WciField[] {
            new WciField("node15_tlink", 45, 46),
            new WciField("node14_tlink", 42, 43),
            new WciField("node13_tlink", 39, 40),
            new WciField("node12_tlink", 36, 37),
            new WciField("node11_tlink", 33, 34),
            new WciField("node10_tlink", 30, 31),
            new WciField("node9_tlink", 27, 28),
            new WciField("node8_tlink", 24, 25),
            new WciField("node7_tlink", 21, 22),
            new WciField("node6_tlink", 18, 19),
            new WciField("node5_tlink", 15, 16),
            new WciField("node4_tlink", 12, 13),
            new WciField("node3_tlink", 9, 10),
            new WciField("node2_tlink", 6, 7),
            new WciField("node1_tlink", 3, 4),
            new WciField("node0_tlink", 0, 1)
        }),
        new WciRegister("wci_nc2nid_array", 0x60000, 256, new WciField[] {
            new WciField("no_stripe", 7, 7),
            new WciField("encode_cluster_origin_tag", 6, 6),
            new WciField("launch_remote", 5, 5),
            new WciField("launch_local_sram", 4, 4),
            new WciField("dest_node_id", 0, 3)
        }),
        new WciRegister("wci_sfi_transid_alloc", 0x62000, 1, new WciField[] {
            new WciField("targid_available", 16, 30),
            new WciField("atransid_available", 1, 15)
        }),
        new WciRegister("wci_sfi_esr", 0x62020, 1, new WciField[] {
            new WciField("acc_nc2nid_misconfig", 24, 24),
            new WciField("acc_addr_pty", 23, 23),
            new WciField("acc_incoming_prereq_conflict", 22, 22),
            new WciField("acc_modcam_clr_set_conflict", 21, 21),
            new WciField("acc_modcam_multi_hit", 20, 20),
            new WciField("acc_modcam_set_set", 19, 19),
            new WciField("acc_unexpected_incoming", 18, 18),
            new WciField("acc_unexpected_targarbgnt", 17, 17),
            new WciField("acc_transid_unalloc_released", 16, 16),
            new WciField("first_error", 15, 15),
            new WciField("nc2nid_misconfig", 8, 8),
            new WciField("addr_pty", 7, 7),
            new WciField("incoming_prereq_conflict", 6, 6),
            new WciField("modcam_clr_set_conflict", 5, 5),
            new WciField("modcam_multi_hit", 4, 4),
            new WciField("modcam_set_set", 3, 3),
            new WciField("unexpected_incoming", 2, 2),
            new WciField("unexpected_targarbgnt", 1, 1),
            new WciField("transid_unalloc_released", 0, 0),
            new WciField("acc_targid_timeout", 25, 25),
            new WciField("targid_timeout", 9, 9)
        }),
        new WciRegister("wci_sfi_esr_mask", 0x62040, 1, new WciField[] {
            new WciField("nc2nid_misconfig", 8, 8),
            new WciField("addr_pty", 7, 7),
            new WciField("incoming_prereq_conflict", 6, 6),
            new WciField("modcam_clr_set_conflict", 5, 5),
            new WciField("modcam_multi_hit", 4, 4),
            new WciField("modcam_set_set", 3, 3),
            new WciField("unexpected_incoming", 2, 2),
            new WciField("unexpected_targarbgnt", 1, 1),
            new WciField("transid_unalloc_released", 0, 0),
            new WciField("targid_timeout", 9, 9)
        }),
        new WciRegister("wci_sfi_state", 0x62060, 1, new WciField[] {
            new WciField("esr_index", 59, 62),
            new WciField("wci_issued", 48, 48),
            new WciField("agent_id", 41, 47),
            new WciField("modcam_index", 37, 40),
            new WciField("modcam_addr", 6, 36),
            new WciField("sf_cmd", 4, 5),
            new WciField("sf_mask_3_to_0", 0, 3)
        }),
        new WciRegister("wci_sfi_state1", 0x62080, 1, new WciField[] {
            new WciField("esr_index", 59, 62),
            new WciField("unalloc_release_agents", 46, 50),
            new WciField("unalloc_targids_released", 31, 45),
            new WciField("unalloc_atransids_released", 16, 30),
            new WciField("nc2nid_index", 8, 15),
            new WciField("nc2nid_data", 0, 7),
        }),
        new WciRegister("wci_sfi_ctr1_mask", 0x64000, 1, new WciField[] {
            new WciField("mask", 48, 57),
            new WciField("atransid", 39, 47),
            new WciField("address", 0, 38)
        }),
        new WciRegister("wci_sfi_ctr1_match_transaction", 0x64020, 1, new WciField[] {
            new WciField("rts", 18, 18),
            new WciField("rto", 17, 17),
            new WciField("rs", 16, 16),
            new WciField("ws", 15, 15),
            new WciField("rtsr", 14, 14),
            new WciField("rtor", 13, 13),
            new WciField("rsr", 12, 12),
            new WciField("wb", 11, 11),
            new WciField("rtsm", 10, 10),
            new WciField("interrupt", 9, 9),
            new WciField("r_rts", 8, 8),
            new WciField("r_rto", 7, 7),
            new WciField("r_rs", 6, 6),
            new WciField("r_ws", 5, 5),
            new WciField("r_wb", 4, 4),
            new WciField("rbio", 3, 3),
            new WciField("rio", 2, 2),
            new WciField("wbio", 1, 1),
            new WciField("wio", 0, 0)
        }),
        new WciRegister("wci_sfi_ctr1_match", 0x64040, 1, new WciField[] {
            new WciField("mask", 48, 57),
            new WciField("atransid", 39, 47),
            new WciField("address", 0, 38)
        }),
        new WciRegister("wci_sfi_ctr0_mask", 0x64060, 1, new WciField[] {
            new WciField("mask", 48, 57),
            new WciField("atransid", 39, 47),
            new WciField("address", 0, 38)
        }),
        new WciRegister("wci_sfi_ctr0_match_transaction", 0x64080, 1, new WciField[] {
            new WciField("rts", 18, 18),
            new WciField("rto", 17, 17),
            new WciField("rs", 16, 16),
            new WciField("ws", 15, 15),
            new WciField("rtsr", 14, 14),
            new WciField("rtor", 13, 13),
            new WciField("rsr", 12, 12),
            new WciField("wb", 11, 11),
            new WciField("rtsm", 10, 10),
            new WciField("interrupt", 9, 9),
            new WciField("r_rts", 8, 8),
            new WciField("r_rto", 7, 7),
            new WciField("r_rs", 6, 6),
            new WciField("r_ws", 5, 5),
            new WciField("r_wb", 4, 4),
            new WciField("rbio", 3, 3),
            new WciField("rio", 2, 2),
            new WciField("wbio", 1, 1),
            new WciField("wio", 0, 0)
        }),
        new WciRegister("wci_sfi_ctr0_match", 0x640A0, 1, new WciField[] {
            new WciField("mask", 48, 57),
            new WciField("atransid", 39, 47),
            new WciField("address", 0, 38)
        }),
        new WciRegister("wci_sfi_analyzer", 0x640C0, 1, new WciField[] {
            new WciField("valid", 63, 63),
            new WciField("in_use", 62, 62),
            new WciField("shared", 61, 61),
            new WciField("owned", 60, 60),
            new WciField("mapped", 59, 59),
            new WciField("overflow", 53, 58),
            new WciField("address", 14, 52),
            new WciField("mask", 10, 13),
            new WciField("command", 9, 9),
            new WciField("atransid", 0, 8)
        }),
        new WciRegister("wci_sfi_route_map0", 0x640E0, 1, new WciField[] {
            new WciField("node15_tlink", 45, 46),
            new WciField("node14_tlink", 42, 43),
            new WciField("node13_tlink", 39, 40),
            new WciField("node12_tlink", 36, 37),
            new WciField("node11_tlink", 33, 34),
            new WciField("node10_tlink", 30, 31),
            new WciField("node9_tlink", 27, 28),
            new WciField("node8_tlink", 24, 25),
            new WciField("node7_tlink", 21, 22),
            new WciField("node6_tlink", 18, 19),
            new WciField("node5_tlink", 15, 16),
            new WciField("node4_tlink", 12, 13),
            new WciField("node3_tlink", 9, 10),
            new WciField("node2_tlink", 6, 7),
            new WciField("node1_tlink", 3, 4),
            new WciField("node0_tlink", 0, 1)
        }),
        new WciRegister("wci_sfi_route_map1", 0x64100, 1, new WciField[] {
            new WciField("node15_tlink", 45, 46),
            new WciField("node14_tlink", 42, 43),
            new WciField("node13_tlink", 39, 40),
            new WciField("node12_tlink", 36, 37),
            new WciField("node11_tlink", 33, 34),
            new WciField("node10_tlink", 30, 31),
            new WciField("node9_tlink", 27, 28),
            new WciField("node8_tlink", 24, 25),
            new WciField("node7_tlink", 21, 22),
            new WciField("node6_tlink", 18, 19),
            new WciField("node5_tlink", 15, 16),
            new WciField("node4_tlink", 12, 13),
            new WciField("node3_tlink", 9, 10),
            new WciField("node2_tlink", 6, 7),
            new WciField("node1_tlink", 3, 4),
            new WciField("node0_tlink", 0, 1)
        }),
        /* ############################################### */
        /* ############################################### */
        /* non-shadow registers from 0x70000               */
        /* ############################################### */
        /* ############################################### */
        new WciRegister("wci_link_esr", 0x70000, 1, new WciField[] {
            new WciField("acc_link_2_illegal_gnid", 23, 23),
            new WciField("acc_link_2_illegal_link", 22, 22),
            new WciField("acc_link_1_illegal_gnid", 20, 20),
            new WciField("acc_link_1_illegal_link", 19, 19),
            new WciField("acc_link_0_illegal_gnid", 17, 17),
            new WciField("acc_link_0_illegal_link", 16, 16),
            new WciField("first_error", 15, 15),
            new WciField("link_2_illegal_gnid", 7, 7),
            new WciField("link_2_illegal_link", 6, 6),
            new WciField("link_1_illegal_gnid", 4, 4),
            new WciField("link_1_illegal_link", 3, 3),
            new WciField("link_0_illegal_gnid", 1, 1),
            new WciField("link_0_illegal_link", 0, 0)
        }),
        new WciRegister("wci_link_esr_mask", 0x70100, 1, new WciField[] {
            new WciField("link_2_illegal_gnid", 7, 7),
            new WciField("link_2_illegal_link", 6, 6),
            new WciField("link_1_illegal_gnid", 4, 4),
            new WciField("link_1_illegal_link", 3, 3),
            new WciField("link_0_illegal_gnid", 1, 1),
            new WciField("link_0_illegal_link", 0, 0)
        }),
        new WciRegister("wci_sw_esr", 0x70120, 1, new WciField[] {
            new WciField("acc_link_2_failover", 27, 27),
            new WciField("acc_link_1_failover", 26, 26),
            new WciField("acc_link_0_failover", 25, 25),
            new WciField("acc_link_2_auto_shut", 22, 22),
            new WciField("acc_link_1_auto_shut", 21, 21),
            new WciField("acc_link_0_auto_shut", 20, 20),
            new WciField("acc_addr_lpbk_illegal_gnid", 19, 19),
            new WciField("acc_error_pause_broadcast", 18, 18),
            new WciField("acc_addr_lpbk_fifo_ovf", 17, 17),
            new WciField("acc_data_lpbk_fifo_ovf", 16, 16),
            new WciField("first_error", 15, 15),
            new WciField("link_2_failover", 11, 11),
            new WciField("link_1_failover", 10, 10),
            new WciField("link_0_failover", 9, 9),
            new WciField("link_2_auto_shut", 6, 6),
            new WciField("link_1_auto_shut", 5, 5),
            new WciField("link_0_auto_shut", 4, 4),
            new WciField("addr_lpbk_illegal_gnid", 3, 3),
            new WciField("error_pause_broadcast", 2, 2),
            new WciField("addr_lpbk_fifo_ovf", 1, 1),
            new WciField("data_lpbk_fifo_ovf", 0, 0)
        }),
        new WciRegister("wci_sw_esr_mask", 0x70140, 1, new WciField[] {
            new WciField("link_2_failover", 11, 11),
            new WciField("link_1_failover", 10, 10),
            new WciField("link_0_failover", 9, 9),
            new WciField("link_2_auto_shut", 6, 6),
            new WciField("link_1_auto_shut", 5, 5),
            new WciField("link_0_auto_shut", 4, 4),
            new WciField("addr_lpbk_illegal_gnid", 3, 3),
            new WciField("error_pause_broadcast", 2, 2),
            new WciField("addr_lpbk_fifo_ovf", 1, 1),
            new WciField("data_lpbk_fifo_ovf", 0, 0)
        }),
        new WciRegister("wci_sw_link_control", 0x70200, 3, new WciField[] {
            new WciField("error_inducement", 42, 43),
            new WciField("xmit_timeout", 34, 41),
            new WciField("usr_data_2", 32, 33),
            new WciField("usr_data_1", 16, 31),
            new WciField("xmit_enable", 12, 12),
            new WciField("ustat_src", 10, 11),
            new WciField("in_domain", 9, 9),
            new WciField("paroli_tck_enable", 8, 8),
            new WciField("laser_enable", 7, 7),
            new WciField("near_end_shutdown_lock", 4, 4),
            new WciField("failover_en", 3, 3),
            new WciField("auto_shut_en", 2, 2),
            new WciField("link_state", 0, 1),
            new WciField("rexmit_freeze", 54, 54),
            new WciField("rexmit_mag", 52, 53),
            new WciField("rexmit_shutdown_en", 5, 5),
            new WciField("rexmit_val", 44, 51)
        }),
        new WciRegister("wci_sw_link_error_count", 0x70300, 3, new WciField[] {
            new WciField("error_count", 40, 63)
        }),
        new WciRegister("wci_sw_link_status", 0x70400, 3, new WciField[] {
            new WciField("paroli_present", 54, 54),
            new WciField("bad_gnid", 50, 53),
            new WciField("farend_ustat_2", 48, 49),
            new WciField("farend_ustat_1", 32, 47),
            new WciField("ustat_1", 16, 31),
            new WciField("got_fo_pkt", 13, 13),
            new WciField("multiple_link_failover", 12, 12),
            new WciField("failover_cause", 11, 11),
            new WciField("link_idle", 10, 10),
            new WciField("sync_locked", 9, 9),
            new WciField("optical_signal_detect", 8, 8),
            new WciField("reset_pending", 7, 7),
            new WciField("framing_error", 6, 6),
            new WciField("clocking_error", 5, 5),
            new WciField("end_status", 3, 4),
            new WciField("crc_error", 2, 2),
            new WciField("packets_discarded", 0, 0),
            new WciField("shutdown_cause", 14, 15)
        }),
        new WciRegister("wci_sw_config", 0x70500, 1, new WciField[] {
            new WciField("max_errors", 40, 63),
            new WciField("error_pause_shutdown_en", 16, 16),
            new WciField("gnid", 8, 11),
            new WciField("partner_gnid", 12, 15),
            new WciField("failover_en", 7, 7),
            new WciField("drop_illegal_gnid", 6, 6),
            new WciField("sync_buffer_safety_level", 4, 5),
            new WciField("mask_originate_broadcast", 3, 3),
            new WciField("xmit_arb_policy", 1, 2),
            new WciField("enable_dx_shortcut", 0, 0)
        }),
        new WciRegister("wci_sw_status", 0x70520, 1, new WciField[] {
            new WciField("addr_lpbk_illegal_gnid", 5, 8),
            new WciField("error_pause_broadcast_status", 2, 4),
            new WciField("originate", 1, 1),
            new WciField("local_source", 0, 0)
        }),
        new WciRegister("wci_link_ctr_ctl", 0x70600, 3, new WciField[] {
            new WciField("cnt1_source_select", 29, 30),
            new WciField("cnt1_gnid_target", 25, 28),
            new WciField("cnt1_snid_target", 21, 24),
            new WciField("cnt1_rcvd_admin_packet", 20, 20),
            new WciField("cnt1_rejected_normal_flit", 19, 19),
            new WciField("cnt1_data_rcvd_data_packet", 18, 18),
            new WciField("cnt1_mhop_rcvd_data_packet", 17, 17),
            new WciField("cnt1_xmitting_admin_packet", 16, 16),
            new WciField("cnt0_source_select", 13, 14),
            new WciField("cnt0_gnid_target", 9, 12),
            new WciField("cnt0_snid_target", 5, 8),
            new WciField("cnt0_rcvd_admin_packet", 4, 4),
            new WciField("cnt0_rejected_normal_flit", 3, 3),
            new WciField("cnt0_data_rcvd_data_packet", 2, 2),
            new WciField("cnt0_mhop_rcvd_data_packet", 1, 1),
            new WciField("cnt0_xmitting_admin_packet", 0, 0)
        }),
        new WciRegister("wci_lpbk_ctr_ctl", 0x70700, 1, new WciField[] {
            new WciField("cnt1_data_gnid_source_select", 25, 25),
            new WciField("cnt1_data_gnid_target", 21, 24),
            new WciField("cnt1_addr_lpbk_full", 20, 20),
            new WciField("cnt1_data_lpbk_full", 19, 19),
            new WciField("cnt1_addr_lpbk_rcvd_addr_1_packet", 18, 18),
            new WciField("cnt1_addr_lpbk_rcvd_addr_2_packet", 17, 17),
            new WciField("cnt1_data_lpbk_rcvd_data_packet", 16, 16),
            new WciField("cnt0_data_gnid_source_select", 9, 9),
            new WciField("cnt0_data_gnid_target", 5, 8),
            new WciField("cnt0_addr_lpbk_full", 4, 4),
            new WciField("cnt0_data_lpbk_full", 3, 3),
            new WciField("cnt0_addr_lpbk_rcvd_addr_1_packet", 2, 2),
            new WciField("cnt0_addr_lpbk_rcvd_addr_2_packet", 1, 1),
            new WciField("cnt0_data_lpbk_rcvd_data_packet", 0, 0)
        }),
        new WciRegister("wci_link_ctr", 0x70800, 3, new WciField[] {
            new WciField("cnt1", 32, 63),
            new WciField("cnt0", 0, 31)
        }),
        new WciRegister("wci_lpbk_ctr", 0x70900, 1, new WciField[] {
            new WciField("cnt1", 32, 63),
            new WciField("cnt0", 0, 31)
        }),
        new WciRegister("wci_sw_esr_a", 0x70920, 1, new WciField[] {
            new WciField("acc_fo_b_fifo_ovf", 17, 17),
            new WciField("acc_fo_a_fifo_ovf", 16, 16),
            new WciField("first_error", 15, 15),
            new WciField("fo_b_fifo_ovf", 1, 1),
            new WciField("fo_a_fifo_ovf", 0, 0),
        }),
        new WciRegister("wci_sw_esr_a_mask", 0x70940, 1, new WciField[] {
            new WciField("fo_b_fifo_ovf", 1, 1),
            new WciField("fo_a_fifo_ovf", 0, 0),
        }),
        new WciRegister("wci_fo_route_map", 0x709A0, 1, new WciField[] {
            new WciField("node15_tlink", 45, 46),
            new WciField("node14_tlink", 42, 43),
            new WciField("node13_tlink", 39, 40),
            new WciField("node12_tlink", 36, 37),
            new WciField("node11_tlink", 33, 34),
            new WciField("node10_tlink", 30, 31),
            new WciField("node9_tlink", 27, 28),
            new WciField("node8_tlink", 24, 25),
            new WciField("node7_tlink", 21, 22),
            new WciField("node6_tlink", 18, 19),
            new WciField("node5_tlink", 15, 16),
            new WciField("node4_tlink", 12, 13),
            new WciField("node3_tlink", 9, 10),
            new WciField("node2_tlink", 6, 7),
            new WciField("node1_tlink", 3, 4),
            new WciField("node0_tlink", 0, 1)
        }),
        new WciRegister("wci_sec_fo_route_map", 0x709C0, 1, new WciField[] {
            new WciField("node15_tlink", 45, 46),
            new WciField("node14_tlink", 42, 43),
            new WciField("node13_tlink", 39, 40),
            new WciField("node12_tlink", 36, 37),
            new WciField("node11_tlink", 33, 34),
            new WciField("node10_tlink", 30, 31),
            new WciField("node9_tlink", 27, 28),
            new WciField("node8_tlink", 24, 25),
            new WciField("node7_tlink", 21, 22),
            new WciField("node6_tlink", 18, 19),
            new WciField("node5_tlink", 15, 16),
            new WciField("node4_tlink", 12, 13),
            new WciField("node3_tlink", 9, 10),
            new WciField("node2_tlink", 6, 7),
            new WciField("node1_tlink", 3, 4),
            new WciField("node0_tlink", 0, 1)
        }),
        new WciRegister("wci_fo_tnid_map", 0x709E0, 1, new WciField[] {
            new WciField("link2_tnid", 8, 11),
            new WciField("link1_tnid", 4, 7),
            new WciField("link0_tnid", 0, 3)
        }),
        new WciRegister("wci_ca_error_transaction_2", 0x201C0, 1, new WciField[] {
            new WciField("snoop2_late_reissue", 3, 3),
            new WciField("dc_rcv2_barrier", 2, 2),
            new WciField("cpi_barrier", 1, 1),
            new WciField("cpi_rcv2_barrier", 0, 0)
        }),
        new WciRegister("wci_ca_timeout_config_2", 0x201A0, 1, new WciField[] {
            new WciField("sfi_targid_timeout_disable", 24, 24),
            new WciField("sfi_targid_timeout_sel", 20, 22),
            new WciField("loc_reuse_mag", 12, 13),
            new WciField("loc_reuse_val", 0, 10)
        }),
        new WciRegister("wci_dif_timeout_cntl", 0x440, 1, new WciField[] {
            new WciField("timeout_disable", 11, 11),
            new WciField("timeout_freeze", 10, 10),
            new WciField("timeout_mag", 8, 9),
            new WciField("timeout_val", 0, 7)
        }),
        new WciRegister("wci_dif_timeout_count", 0x460, 1, new WciField[] {
            new WciField("count", 0, 31)
        }),
        new WciRegister("wci_dnid2gnid", 0x70C00, 1, new WciField[] {
            new WciField("dnid2gnid", 0, 63)
        }),
        new WciRegister("wci_generates_cesr_number", 0x420, 1, new WciField[] {
            new WciField("enable", 32, 32),
            new WciField("device_vector", 0, 31)
        }),
        new WciRegister("wci_gnid_map0", 0x70960, 1, new WciField[] {
            new WciField("node15_tlink", 45, 46),
            new WciField("node14_tlink", 42, 43),
            new WciField("node13_tlink", 39, 40),
            new WciField("node12_tlink", 36, 37),
            new WciField("node11_tlink", 33, 34),
            new WciField("node10_tlink", 30, 31),
            new WciField("node9_tlink", 27, 28),
            new WciField("node8_tlink", 24, 25),
            new WciField("node7_tlink", 21, 22),
            new WciField("node6_tlink", 18, 19),
            new WciField("node5_tlink", 15, 16),
            new WciField("node4_tlink", 12, 13),
            new WciField("node3_tlink", 9, 10),
            new WciField("node2_tlink", 6, 7),
            new WciField("node1_tlink", 3, 4),
            new WciField("node0_tlink", 0, 1)
        }),
        new WciRegister("wci_gnid_map1", 0x70980, 1, new WciField[] {
            new WciField("node15_tlink", 45, 46),
            new WciField("node14_tlink", 42, 43),
            new WciField("node13_tlink", 39, 40),
            new WciField("node12_tlink", 36, 37),
            new WciField("node11_tlink", 33, 34),
            new WciField("node10_tlink", 30, 31),
            new WciField("node9_tlink", 27, 28),
            new WciField("node8_tlink", 24, 25),
            new WciField("node7_tlink", 21, 22),
            new WciField("node6_tlink", 18, 19),
            new WciField("node5_tlink", 15, 16),
            new WciField("node4_tlink", 12, 13),
            new WciField("node3_tlink", 9, 10),
            new WciField("node2_tlink", 6, 7),
            new WciField("node1_tlink", 3, 4),
            new WciField("node0_tlink", 0, 1)
        }),
        new WciRegister("wci_int_dest_busy_count", 0x34020, 1, new WciField[] {
            new WciField("value", 0, 63)
        }),
        new WciRegister("wci_max", 0x480, 1, new WciField[] {
            new WciField("sel", 34, 32),
            /* Select: 0 to select OS_MaxMessWaiting
             *         1 to select OS_MaxInNISQ
             */
            new WciField("value", 0, 31)
        }),
        new WciRegister("wci_os_cluster_disable", 0x34140, 1, new WciField[] {
            new WciField("ca_cluster_disable", 3, 3),
            new WciField("ra_piq_disable", 2, 2),
            new WciField("ra_niq_disable", 1, 1),
            new WciField("ra_ciq_disable", 0, 0)
        }),
        new WciRegister("wci_qlim_2req_priority", 0x34060, 1, new WciField[] {
            new WciField("ciq_niq_num_slots", 56, 59),
            new WciField("piq_ciq_num_slots", 52, 55),
            new WciField("niq_piq_num_slots", 48, 51),
            new WciField("ciq_niq_arb_slots", 32, 47),
            new WciField("piq_ciq_arb_slots", 16, 31),
            new WciField("niq_piq_arb_slots", 0, 15)
        }),
        new WciRegister("wci_qlim_3req_priority", 0x34040, 1, new WciField[] {
            new WciField("num_slots", 32, 35),
            new WciField("arb_slots", 0, 31)
        }),
        new WciRegister("wci_qlim_cag_timer", 0x20200, 1, new WciField[] {
            new WciField("value", 0, 28)
        }),
        new WciRegister("wci_qlim_ciq_timer", 0x34120, 1, new WciField[] {
            new WciField("value", 0, 28)
        }),
        new WciRegister("wci_qlim_config_cag", 0x201E0, 1, new WciField[] {
            new WciField("freeze", 63, 63),
            new WciField("disable", 62, 62),
            new WciField("max_discard", 40, 52),
            new WciField("num2discard", 28, 37),
            new WciField("tminmag", 4, 16),
            new WciField("hwmark_exp", 0, 2)
        }),
        new WciRegister("wci_qlim_config_ciq", 0x340C0, 1, new WciField[] {
            new WciField("freeze", 63, 63),
            new WciField("disable", 62, 62),
            new WciField("discard_cnt_timer_en", 59, 59),
            new WciField("discard_cnt_timer_mag", 56, 58),
            new WciField("discard_cnt_timer_val", 53, 55),
            new WciField("max_discard", 40, 52),
            new WciField("num2discard", 28, 37),
            new WciField("decay", 20, 23),
            new WciField("tminmag", 4, 16),
            new WciField("hwmark_exp", 0, 2)
        }),
        new WciRegister("wci_qlim_config_niq", 0x340A0, 1, new WciField[] {
            new WciField("freeze", 63, 63),
            new WciField("disable", 62, 62),
            new WciField("discard_cnt_timer_en", 59, 59),
            new WciField("discard_cnt_timer_mag", 56, 58),
            new WciField("discard_cnt_timer_val", 53, 55),
            new WciField("max_discard", 40, 52),
            new WciField("num2discard", 28, 37),
            new WciField("decay", 20, 23),
            new WciField("tminmag", 4, 16),
            new WciField("hwmark_exp", 0, 2)
        }),
        new WciRegister("wci_qlim_config_piq", 0x34080, 1, new WciField[] {
            new WciField("freeze", 63, 63),
            new WciField("disable", 62, 62),
            new WciField("discard_cnt_timer_en", 59, 59),
            new WciField("discard_cnt_timer_mag", 56, 58),
            new WciField("discard_cnt_timer_val", 53, 55),
            new WciField("max_discard", 40, 52),
            new WciField("num2discard", 28, 37),
            new WciField("decay", 20, 23),
            new WciField("tminmag", 4, 16),
            new WciField("hwmark_exp", 0, 2)
        }),
        new WciRegister("wci_qlim_niq_timer", 0x34100, 1, new WciField[] {
            new WciField("value", 0, 28)
        }),
        new WciRegister("wci_qlim_piq_timer", 0x340E0, 1, new WciField[] {
            new WciField("value", 0, 28)
        }),
        new WciRegister("wci_qlim_sort_ciq", 0x64160, 1, new WciField[] {
            new WciField("dev_id_vec", 0, 31)
        }),
        new WciRegister("wci_qlim_sort_niq", 0x64140, 1, new WciField[] {
            new WciField("dev_id_vec", 0, 31)
        }),
        new WciRegister("wci_qlim_sort_piq", 0x64120, 1, new WciField[] {
            new WciField("dev_id_vec", 0, 31)
        }),
        new WciRegister("wci_sc_cluster_disable", 0x34160, 1, new WciField[] {
            new WciField("ca_cluster_disable", 3, 3),
            new WciField("ra_piq__disable", 2, 2),
            new WciField("ra_niq__disable", 1, 1),
            new WciField("ra_ciq__disable", 0, 0)
        }),
        new WciRegister("wci_sw_link_rexmit", 0x70B00, 3, new WciField[] {
            new WciField("rexmit_count", 0, 31)
        })
    };

    /**
     * Print all WCI registers of <code>asic</code>.
     */
    public void dumpRegisters(WciAsic asic, boolean verbose) {
        // Registers are visited in table order, not address order. For example,
        // wci_ca_error_transaction_2 (0x201C0) is printed after wci_fo_tnid_map (0x709E0) because
        // it is declared later. Every entry is included, wci_sram_array among them.
        for (int i = 0; i < wciRegs.length; i++) {
            // All output comes from each register's own printRegister. This loop passes the same
            // asic and verbose flag to each one unchanged and adds no headings or separators
            // between registers.
            wciRegs[i].printRegister(asic, verbose);
        }
    }

    /**
     * Print the register with name <code>name</code> of <code>asic</code>.
     */
    public void printRegister(WciAsic asic, String name, boolean verbose) {
        // Resolves the name through getRegister(String), which compares it with equals against
        // each stored name. The match must be exact, with no prefix or partial matching. If two
        // entries ever shared a name, only the first in the table would be printed.
        WciRegister reg = getRegister(name);
        // A null result means no table entry has this name. The method prints nothing for the
        // register and reports the miss instead of throwing, so a caller passing a name that is
        // not in the table gets only a log line.
        if (reg != null) {
            // Printing is delegated entirely to the register object, which gets the same asic and
            // verbose flag a full dump would pass. Printing one register by name therefore gives
            // the same output as that register's part of dumpRegisters.
            reg.printRegister(asic, verbose);
        } else
            Chassis.logErrorSC(Msg.getMessage("WciRegisterDB.printRegByName", new Object[]{name}));
    }

    /** Print the register at address <code>address</code> of <code>asic</code>. */
    public void printRegister(WciAsic asic, int address, boolean verbose) {
        // Resolves the address through getRegister(int). For a multi-entry register, any entry's
        // address matches, not only the base. For example, if 0x10080 plus one ENTRY_STRIDE is
        // given, wci_cluster_members_bits is found and printed as a whole; the entry index is not
        // passed on. Addresses inside wci_sram_array never match, because that register is skipped
        // by the address search.
        WciRegister reg = getRegister(address);
        // A null result covers addresses that match no base address and fall on no entry of a
        // walked array, including addresses that lie between two entries.
        if (reg != null) {
            // The miss is reported with the printRegByAddr message key, the address boxed as its
            // only argument. Nothing is printed for the register itself, and no exception reaches
            // the caller.
            reg.printRegister(asic, verbose);
        } else
            Chassis.logErrorSC(Msg.getMessage("WciRegisterDB.printRegByAddr", new Object[]{new Integer(address)}));
    }

    /** Get the register with name <code>name</code>. Returns null if not found. */
    public WciRegister getRegister(String name) {
        // A linear scan over the whole table, at most one equals call per entry. The search stops
        // at the first hit, so the earliest declared entry with the given name is the one
        // returned.
        for (int i = 0; i < wciRegs.length; i++) {
            // By the general equals contract, a null name matches no entry, so a null argument
            // ends with the method returning null rather than a match.
            if (wciRegs[i].getName().equals(name))
                return wciRegs[i];
        }
        // Reached only when every entry's name has been compared without a match. Both print
        // methods treat this null as the cue to log an error, so callers of this method must also
        // check for null before using the result.
        return null;
    }

    /** Get the register at address <code>address</code>. Returns null if no register defined to reside there. */
    public WciRegister getRegister(int address) {
        // Searches the table in declaration order and returns the first register that claims the
        // address, based on its entry count. A single-entry register matches only at its exact
        // base address. A multi-entry register matches at its base or at any base plus a whole
        // number of strides below its entry count. A register with exactly 1<<24 entries, which
        // here is wci_sram_array, is never matched at all.
        for (int i = 0; i < wciRegs.length; i++) {
            // The entry count chooses among the three cases below. A count of exactly 1 means an
            // exact base-address compare, 1<<24 means skip, and any other count means walking each
            // entry.
            int numEntries = wciRegs[i].getNumEntries();
            // Single-entry case: only the base address counts. An address a few bytes past it,
            // such as 0x048 for wci_config at 0x040, does not match.
            if (numEntries == 1) {
                // wci_shadow_addr and wci_sram_array both start at 0x000. A lookup of 0 therefore
                // returns wci_shadow_addr: it is declared first, and the array would be skipped
                // anyway by its 1<<24 count.
                if (wciRegs[i].getAddress() == address)
                    return wciRegs[i];
            } else if (numEntries != (1<<24)) {
                // special case for sram_array, which has
                // the potential of being huge (2^24 entries).
                // just punt on the search for this register...
                int curAddr = wciRegs[i].getAddress();
                // Walks every entry address of the register in turn, so the work grows with the
                // entry count. With 256 entries, as wci_nc2nid_array and
                // wci_cluster_error_status_array have, that is up to 256 compares for each of
                // those registers. Only an exact hit on an entry address returns. With a stride S,
                // wci_cluster_members_bits at 0x10080 with 4 entries matches 0x10080, 0x10080+S,
                // 0x10080+2S and 0x10080+3S, and nothing in between.
                for (int j = 0; j < numEntries; j++) {
                    // An exact compare on the running entry address. The register itself is
                    // returned, not the entry index; a caller that needs the index must work it
                    // out from the base address and ENTRY_STRIDE.
                    if (curAddr == address) {
                        return wciRegs[i];
                    }
                    // Steps to the next entry by the fixed stride WciRegister.ENTRY_STRIDE, which
                    // is the same for every array register. Entries are therefore assumed to sit
                    // at evenly spaced addresses starting at the base address.
                    curAddr += WciRegister.ENTRY_STRIDE;
                }
            }
        }
        // Reached when no register claims the address. That includes any address inside
        // wci_sram_array's range that is not some other register's address, and any address
        // between two entries of an array.
        return null;
    }
}
