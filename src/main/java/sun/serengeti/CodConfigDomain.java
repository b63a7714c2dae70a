/*
 * Applies capacity-on-demand licensing to the CPU boards of a domain. invoke first releases
 * licenses held by CPUs whose agent or port status is not 1. Then, for each system board (all of
 * them, or one given board), it tries to get a license for each CPU whose agent and port status
 * are both 1. A refused license sets status 12 on the port, the agent and four memory banks,
 * disables the port and holds it in reset. If any port was disabled this way on a healthy board,
 * the board's memory interleave is redone around a good CPU, with loopback testing switched on for
 * that step.
 */
package sun.serengeti;

import java.util.Enumeration;

import sun.serengeti.cod.ManageCod;
import sun.serengeti.util.SortableVector;

public class CodConfigDomain {

    public static void invoke(Domain domain) {
        L1Hpu[] boardArray = domain.getBoardArray();
        // An empty domain returns before any license is released.
        if (boardArray.length <= 0) {
            return;
        }

        // Release runs first, so licenses held by CPUs that are no longer usable are returned
        // before any new request is made.
        releaseUnusable(domain);

        SortableVector v = new SortableVector();

        for (int i=0; i<boardArray.length; i++) {
            if (boardArray[i].isSysBoard()) {
                v.addElement(boardArray[i]);
            }
        }

        v.sort();

        for (Enumeration e=v.elements(); e.hasMoreElements();) {
            // Every system board is cast to CpuHpu; a system board of another type would throw
            // ClassCastException here.
            doIt(domain, (CpuHpu)e.nextElement());
        }
    }

    public static void invoke(Domain domain, CpuHpu cpuBoard) {
        if (!cpuBoard.isCodBoard() || !cpuBoard.isSysBoard()) {
            return;
        }

        releaseUnusable(domain, cpuBoard);
        doIt(domain, cpuBoard);
        // Only the single-board path refreshes the board's test status afterwards.
        cpuBoard.updateBoardTestStatus();
    }

    private static void doIt(Domain domain, CpuHpu cpuBoard) {
        if (!cpuBoard.isSysBoard() || !cpuBoard.isCodBoard()) {
            return;
        }

        if (!cpuBoard.isHealthy()) {
            return;
        }

        boolean hasLicense = false;
        // hasLicense ends true only when getCodLicense reports a refused license, that is, when at
        // least one port was disabled.
        for (int i=0; i<cpuBoard.sbbcGroup.length; i++) {
            CpuSafariGroup
                csg = (CpuSafariGroup)cpuBoard.sbbcGroup[i].safariGroup;

            for (int j=0; j<csg.spd.length; j++) {
                if (getCodLicense(csg, j)) {
                    hasLicense = true;
                    csg.displayPortStatus(j, domain);
                }
            }
        }

        // no port was disabled for lack of a CoD license
        if (!hasLicense) {
            return;
        }

        try {
            cpuBoard.setLoopBackTesting(true);
            configCpuBoardToSupportCod(cpuBoard);
            cpuBoard.setLoopBackTesting(false);
        }
        catch (HpuFailedException e) {
            // ignored
        } catch (InvalidOperationException e) {
            // ignored
        }
    }

    /**
     * Tries to acquire a CoD license for the given cpu port.  Returns true if
     * the license was refused and the port has been disabled.
     */
    private static boolean getCodLicense(CpuSafariGroup safariGroup, int i) {
        try {
            CpuAsic agent = safariGroup.cheetah[i].cpu;
            // An empty CPU slot is skipped without a license request.
            if (agent == null) {
                return false;
            }

            L1Hpu hpu = (L1Hpu)safariGroup.hpu;
            Spd spd = safariGroup.spd[i];

            // Only a CPU whose agent and port status both read 1 asks for a license.
            if (spd.spdGetAgentStatus() != 1 ||
                    spd.spdGetPortStatus() != 1) {
                return false;
            }

            if (ManageCod.isGranted(
                ManageCod.acquireLicense(hpu, agent))) {
                return false;
            } else {
                spd.spdUpdatePortStatus((byte)12);
                spd.spdUpdateAgentStatus((byte)12);

                // Status 12 is written to memory banks 0 through 3 of the refused port.
                for (int j = 0; j < 4; j ++)
                    spd.spdUpdateMemBankStatus((byte)j, (byte)12);

                safariGroup.setPortDisabled(i);
                safariGroup.sbbcGroup.sbbc.setSafariReset(i, true);

                return true;
            }
        } catch (SramException e) {
            return false;
        } catch (FailedHwException fe) {
            return false;
        }
    }

    private static int findGoodCpu(CpuSafariGroup safariGroup) {
        int goodCpuNum = safariGroup.findGoodAgent();

        return goodCpuNum;
    }

    private static CpuSafariGroup findGoodCsg(CpuHpu cpuBoard) {
        for (int i = 0; i < cpuBoard.sbbcGroup.length; i ++) {
            CpuSafariGroup safariGroup = (CpuSafariGroup)
                cpuBoard.sbbcGroup[i].safariGroup;

            // findGoodAgent returns -1 when the group has no usable agent; the first group with
            // one is chosen.
            if (safariGroup.findGoodAgent() != -1) {
                return safariGroup;
            }
        }

        return null;
    }

    private static void configCpuBoardToSupportCod(CpuHpu cpuBoard) {
        CpuSafariGroup safariGroup = findGoodCsg(cpuBoard);
        // With no group holding a good agent, the interleave step is skipped.
        if (safariGroup == null) {
            return;
        }

        int goodCpuNum = findGoodCpu(safariGroup);

        safariGroup.doBdMemInterleave(cpuBoard, goodCpuNum);
    }

    protected static void releaseUnusable(Domain domain) {
        L1Hpu[] boardArray = domain.getBoardArray();
        for (int i = 0; i < boardArray.length; i ++) {
            releaseUnusable(domain, boardArray[i]);
        }
    }

    private static void releaseUnusable(Domain domain, L1Hpu cpuBoard) {
        if (!cpuBoard.isCodBoard() || !cpuBoard.isSysBoard()) {
            return;
        }

        for (int i = 0; i < cpuBoard.sbbcGroup.length; i ++) {
            CpuSafariGroup safariGroup =
                (CpuSafariGroup)cpuBoard.sbbcGroup[i].safariGroup;
            for (int j = 0; j < safariGroup.spd.length; j ++) {
                CpuAsic cpu = safariGroup.cheetah[j].cpu;
                if (cpu == null) {
                    continue;
                }

                try {
                    Spd spd = safariGroup.spd[j];
                    // A CPU with agent and port status 1 keeps its license; any other status,
                    // including one that cannot be read, leads to release if the CPU is licensed.
                    if (spd.spdGetAgentStatus() == 1 &&
                            spd.spdGetPortStatus() == 1) {
                        continue;
                    }
                } catch (SramException e) {
                    // status unreadable; release the license below
                }

                if (ManageCod.isLicensed(cpuBoard, cpu)) {
                    ManageCod.releaseLicense(cpuBoard, cpu);
                }
            }
        }
    }
}
