package sun.serengeti.api;

import sun.serengeti.Domain;
import sun.serengeti.SafariGroup;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.tree.TreeNode;

/**
 * Turns on SSM mode for all Safari groups of an SSM domain.
 */

class SetSsmMode {
    /**
     * Only turning SSM mode on is supported, and only for SSM domains. An unknown tag makes domain
     * null and fails with NullPointerException.
     */
    static void invoke(String tag, boolean on) throws IllegalArgumentException, 
                                                                                                                               InterruptedException {
        Domain domain = Domain.getDomain(tag);

        if (on) {
            if (domain.isSsmDomain()) {
                TreeNode node = domain.getNode();
                // all agents in domain SSM boards can turn on ssm mode
                SafariGroup[] sg = (SafariGroup[]) TreeHelper.getTypeArray("SafariGroup", node);
                // Sets SSM mode on every Safari group under the domain node, with no check of
                // board power.
                for (int i = 0; i < sg.length; i++)
                    sg[i].setSsmMode(true);
            } else {
                throw new IllegalArgumentException(Msg.getMessage("SetSsmMode.domainIsNotSsm"));
            }
        } else {
            throw new IllegalArgumentException(Msg.getMessage("SetSsmMode.cannotTurnOff"));
        }
    }
}
