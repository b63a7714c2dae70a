/*
 * Extends the Device116c2 register map with four more registers: a command-control and a
 * command-error register for each of Cheetah0 and Cheetah1. registerSetup first runs the inherited
 * setup. For each register it then calls add with a name and an offset, followed by addField calls
 * that tie bit positions to field names under that same name. The two halves mirror each other:
 * each Cheetah1 register sits 0x10 above its Cheetah0 twin and repeats its layout with the digit
 * changed. Fields are given as one bit or as a high and low bit, and the low error bits also carry
 * a fourth integer.
 */
package sun.serengeti.register;

public class Device216c2 extends Device116c2 {

      /**
       * Offsets passed to add. Each Cheetah1 offset is its Cheetah0 counterpart plus 0x10, for
       * example 0x81 + 0x10 = 0x91 and 0xA1 + 0x10 = 0xB1.
       */
      private static final int CHEETAH0_CMD_CTRL_OFF = 0x81;
      private static final int CHEETAH1_CMD_CTRL_OFF = 0x91;
      private static final int CHEETAH0_CMD_ERR_OFF  = 0xA1;
      private static final int CHEETAH1_CMD_ERR_OFF  = 0xB1;


    /**
     * Overrides the inherited setup, so the result is the parent's registers plus these four,
     * because the parent call runs before any add here.
     */
    public void registerSetup() {

        super.registerSetup();

        // The local register variable is reassigned for each register, and every addField call
        // uses its current value. Each group of fields therefore attaches to the add just above
        // it.
        String register = "Cheetah0CommandControl";
        add(register, CHEETAH0_CMD_CTRL_OFF);
        // Bits 31 to 12 form one reserved field, and bits 11 down to 0 are each a one-bit field.
        addField(register, "Rsvd"                   , 31, 12);
        addField(register, "Cheetah0SsmEnhEn"              ,11);
        addField(register, "Cheetah0UeEccMask"              ,10);
        addField(register, "Cheetah0AtomicWbErrMask"        ,9);
        addField(register, "Sbuf0UfloErr"        ,8);
        addField(register, "Sbuf0OfloErr"        ,7);
        addField(register, "Cheetah0RasPrtyEn"              ,6);
        addField(register, "Cheetah0RasPrtyMask"            ,5);
        addField(register, "Cheetah0SelPrtyEn"              ,4);
        addField(register, "Cheetah0SelPrtyMask"            ,3);
        addField(register, "S0SelErrMask"              ,2);
        addField(register, "M0SelErrMask"              ,1);
        addField(register, "C0SelErrMask"              ,0);


        register = "Cheetah1CommandControl";
        add(register, CHEETAH1_CMD_CTRL_OFF);
        addField(register, "Rsvd"                   , 31, 12);
        addField(register, "Cheetah1SsmEnhEn"              ,11);
        addField(register, "Cheetah1UeEccMask"              ,10);
        addField(register, "Cheetah1AtomicWbErrMask"        ,9);
        addField(register, "Sbuf1UfloErr"        ,8);
        addField(register, "Sbuf1OfloErr"        ,7);
        addField(register, "Cheetah1RasPrtyEn"              ,6);
        addField(register, "Cheetah1RasPrtyMask"            ,5);
        addField(register, "Cheetah1SelPrtyEn"               ,4);
        addField(register, "Cheetah1SelPrtyMask"             ,3);
        addField(register, "S1SelErrMask"              ,2);
        addField(register, "M1SelErrMask"              ,1);
        addField(register, "C1SelErrMask"              ,0);

        // Bits 24 to 16 hold Acc fields, bit 15 is Fe and bits 6 to 0 hold plain errors. Each
        // error at bit n has an Acc counterpart at bit n + 16, for example Sbuf0UnfoErr at 6 and
        // Sbuf0UnfoAccErr at 22. Bits 24 and 23 have no lower partner.
        register = "Cheetah0CommandError";
        add(register, CHEETAH0_CMD_ERR_OFF);
        addField(register, "Rsvd 31:23"                , 31, 25);
        addField(register, "Cheetah0EuEccAccErr"         , 24);
        addField(register, "Cheetah0AtomicWbAccErr"      , 23);
        addField(register, "Sbuf0UnfoAccErr"      , 22);
        addField(register, "Sbuf0OvflAccErr"      , 21);
        addField(register, "Cheetah0RasPrtyAccErr"       , 20);
        addField(register, "Cheetah0SelPrtyAccErr"       , 19);
        addField(register, "S0SelAccErr"        , 18);
        addField(register, "M0SelAccErr"        , 17);
        addField(register, "C0SelAccErr"        , 16);
        addField(register, "Fe"                 , 15 );
        addField(register, "Rsvd 14:07"                , 14,  7);
        // Only the fields at bits 6 to 0 pass a fourth value. Cheetah0 takes the odd numbers 16409
        // to 16421 and Cheetah1 the even ones 16410 to 16422, so each matching pair differs by
        // one.
        addField(register, "Sbuf0UnfoErr"      , 6, 6, 16409);
        addField(register, "Sbuf0OvflErr"      , 5, 5, 16411);
        addField(register, "Cheetah0RasPrtyErr"        , 4, 4, 16413);
        addField(register, "Cheetah0SelPrtyErr"       , 3, 3, 16415);
        addField(register, "S0SelErr"         , 2, 2, 16417);
        addField(register, "M0SelErr"         , 1, 1, 16419);
        addField(register, "C0SelErr"         , 0, 0, 16421);

        register = "Cheetah1CommandError";
        add(register, CHEETAH1_CMD_ERR_OFF);
        addField(register, "Rsvd 31:23"                , 31, 25);
        addField(register, "Cheetah1EuEccAccErr"         , 24);
        addField(register, "Cheetah1AtomicWbAccErr"      , 23);
        addField(register, "Sbuf1UnfoAccErr"      , 22);
        addField(register, "Sbuf1OvflAccErr"      , 21);
        addField(register, "Cheetah1RasPrtyAccErr"       , 20);
        addField(register, "Cheetah1SelPrtyAccErr"       , 19);
        addField(register, "S1SelAccErr"        , 18);
        addField(register, "M1SelAccErr"        , 17);
        addField(register, "C1SelAccErr"        , 16);
        addField(register, "Fe"                 , 15 );
        addField(register, "Rsvd 14:07"                , 14, 7);
        addField(register, "Sbuf1UnfoErr"      , 6, 6, 16410);
        addField(register, "Sbuf1OvflErr"      , 5, 5, 16412);
        addField(register, "Cheetah1RasPrtyErr"        , 4, 4, 16414);
        addField(register, "Cheetah1SelPrtyErr"       , 3, 3, 16416);
        addField(register, "S1SelErr"         , 2, 2, 16418);
        addField(register, "M1SelErr"         , 1, 1, 16420);
        addField(register, "C1SelErr"         , 0, 0, 16422);
    }
}
