/*
 * Holds int constants that the list adapters return from getLayoutId(int) as the row layout id for
 * each position. Five fields carry item names and are read by those adapters. The rest are named
 * after their own value. Each field is a public static final int with a constant initializer, so
 * Java copies its value into every class that reads it. A changed value only reaches those classes
 * once they are recompiled. Every value here is distinct, so no two names share an id.
 */
package app.ui;

/** Layout resource ids. */
public final class ResourceIds {
    /**
     * Each field named layout plus digits holds exactly the number in its name, so changing a
     * value means renaming the field and its references, or the name stops matching. None of the
     * list adapters here read these digit-named fields. The interleaved declaration order has no
     * effect on any value.
     */
    public final static int layout2131558471 = 2131558471;
    public final static int layout2131558725 = 2131558725;
    public final static int layout2131558472 = 2131558472;
    public final static int layout2131558726 = 2131558726;
    public final static int layout2131558474 = 2131558474;
    public final static int layout2131558727 = 2131558727;
    public final static int layout2131558475 = 2131558475;
    public final static int layout2131558728 = 2131558728;
    public final static int layout2131558476 = 2131558476;
    public final static int layout2131558729 = 2131558729;
    public final static int layout2131558478 = 2131558478;
    public final static int layout2131558730 = 2131558730;
    public final static int layout2131558480 = 2131558480;
    public final static int layout2131558731 = 2131558731;
    public final static int layout2131558481 = 2131558481;
    public final static int layout2131558732 = 2131558732;
    public final static int layout2131558482 = 2131558482;
    public final static int layout2131558733 = 2131558733;
    public final static int layout2131558484 = 2131558484;
    public final static int layout2131558740 = 2131558740;
    public final static int layout2131558485 = 2131558485;
    public final static int layout2131558741 = 2131558741;
    public final static int layout2131558486 = 2131558486;
    public final static int layout2131558762 = 2131558762;
    public final static int layout2131558487 = 2131558487;
    public final static int layout2131558763 = 2131558763;
    public final static int layout2131558488 = 2131558488;
    public final static int layout2131558764 = 2131558764;
    public final static int layout2131558489 = 2131558489;
    public final static int layout2131558766 = 2131558766;
    public final static int layout2131558490 = 2131558490;
    public final static int layout2131558767 = 2131558767;
    public final static int layout2131558491 = 2131558491;
    public final static int layout2131558768 = 2131558768;
    public final static int layout2131558495 = 2131558495;
    public final static int layout2131558769 = 2131558769;
    /**
     * Returned by BaseDataAdapter for every position through its layoutResId field. The row it
     * names must contain itemRoot, itemName and itemCost, because BaseDataViewHolder looks those
     * up and bindContent calls setText on the name and cost views without a null check.
     */
    public final static int itemBaseData = 2131558510;
    public final static int layout2131558771 = 2131558771;
    /**
     * Returned by CoffeeAdapter for every position. The row must contain coffeeFirstButton and
     * coffeeSecondButton, since CoffeeViewHolder attaches click listeners to both in its
     * constructor. It must also contain the image, name, description and price views that
     * bindContent fills.
     */
    public final static int itemCoffee = 2131558523;
    public final static int layout2131558774 = 2131558774;
    /**
     * Returned directly by CompanyAdapter.getLayoutId. The row must provide image and companyName,
     * because CompanyViewHolder's bindContent writes to both without checks.
     */
    public final static int itemCompany = 2131558529;
    public final static int layout2131558775 = 2131558775;
    public final static int layout2131558530 = 2131558530;
    public final static int layout2131558776 = 2131558776;
    public final static int layout2131558531 = 2131558531;
    public final static int layout2131558777 = 2131558777;
    public final static int layout2131558532 = 2131558532;
    public final static int layout2131558778 = 2131558778;
    public final static int layout2131558537 = 2131558537;
    public final static int layout2131558781 = 2131558781;
    public final static int layout2131558538 = 2131558538;
    public final static int layout2131558782 = 2131558782;
    public final static int layout2131558429 = 2131558429;
    public final static int layout2131558539 = 2131558539;
    public final static int layout2131558784 = 2131558784;
    public final static int layout2131558430 = 2131558430;
    public final static int layout2131558575 = 2131558575;
    public final static int layout2131558785 = 2131558785;
    public final static int layout2131558433 = 2131558433;
    public final static int layout2131558598 = 2131558598;
    public final static int layout2131558786 = 2131558786;
    public final static int layout2131558434 = 2131558434;
    public final static int layout2131558599 = 2131558599;
    public final static int layout2131558789 = 2131558789;
    public final static int layout2131558435 = 2131558435;
    public final static int layout2131558605 = 2131558605;
    public final static int layout2131558793 = 2131558793;
    public final static int layout2131558436 = 2131558436;
    public final static int layout2131558606 = 2131558606;
    public final static int layout2131558794 = 2131558794;
    public final static int layout2131558437 = 2131558437;
    public final static int layout2131558607 = 2131558607;
    public final static int layout2131558795 = 2131558795;
    public final static int layout2131558438 = 2131558438;
    public final static int layout2131558608 = 2131558608;
    public final static int layout2131558796 = 2131558796;
    public final static int layout2131558442 = 2131558442;
    public final static int layout2131558609 = 2131558609;
    public final static int layout2131558797 = 2131558797;
    public final static int layout2131558444 = 2131558444;
    public final static int layout2131558611 = 2131558611;
    public final static int layout2131558798 = 2131558798;
    public final static int layout2131558448 = 2131558448;
    public final static int layout2131558612 = 2131558612;
    public final static int layout2131558799 = 2131558799;
    public final static int layout2131558449 = 2131558449;
    public final static int layout2131558613 = 2131558613;
    public final static int layout2131558800 = 2131558800;
    public final static int layout2131558450 = 2131558450;
    public final static int layout2131558614 = 2131558614;
    public final static int layout2131558801 = 2131558801;
    public final static int layout2131558452 = 2131558452;
    public final static int layout2131558616 = 2131558616;
    public final static int layout2131558802 = 2131558802;
    public final static int layout2131558453 = 2131558453;
    public final static int layout2131558617 = 2131558617;
    public final static int layout2131558803 = 2131558803;
    public final static int layout2131558454 = 2131558454;
    /**
     * Returned by PayerAdapter for every position. The row must hold itemRoot, payerIcon,
     * payerName, payerAddress and payerNip, which PayerViewHolder looks up and bindContent sets on
     * each bind.
     */
    public final static int itemInvoicePayer = 2131558628;
    public final static int layout2131558805 = 2131558805;
    public final static int layout2131558455 = 2131558455;
    /**
     * Returned by DamageAdapter through layoutResId. Besides the pager, image and text views, the
     * row's pageIndicator must sit directly in a FrameLayout, since bindContent casts its layout
     * params to FrameLayout.LayoutParams.
     */
    public final static int itemKnownDamage = 2131558630;
    public final static int layout2131558806 = 2131558806;
    public final static int layout2131558456 = 2131558456;
    public final static int layout2131558636 = 2131558636;
    public final static int layout2131558807 = 2131558807;
    public final static int layout2131558457 = 2131558457;
    public final static int layout2131558637 = 2131558637;
    public final static int layout2131558808 = 2131558808;
    public final static int layout2131558458 = 2131558458;
    public final static int layout2131558672 = 2131558672;
    public final static int layout2131558809 = 2131558809;
    public final static int layout2131558459 = 2131558459;
    public final static int layout2131558673 = 2131558673;
    public final static int layout2131558811 = 2131558811;
    public final static int layout2131558463 = 2131558463;
    public final static int layout2131558687 = 2131558687;
    public final static int layout2131558812 = 2131558812;
    public final static int layout2131558464 = 2131558464;
    public final static int layout2131558694 = 2131558694;
    public final static int layout2131558467 = 2131558467;
    public final static int layout2131558722 = 2131558722;
    public final static int layout2131558468 = 2131558468;
    public final static int layout2131558723 = 2131558723;
    public final static int layout2131558469 = 2131558469;
    public final static int layout2131558724 = 2131558724;
}
