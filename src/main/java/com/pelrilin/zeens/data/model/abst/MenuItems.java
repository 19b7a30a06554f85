/*
 * Plain holder for one menu entry: a title, a badge count, and enums naming where the menu is
 * opened, how the entry is drawn and which action it starts.
 */
package com.pelrilin.zeens.data.model.abst;

public class MenuItems {

    public String menuTitle;
    public int menuBadge;
    public MenuSource menuSource;
    public MenuType menutype;
    public MenuAction menuAction;


    /**
     * Entries start with no badge count.
     */
    public MenuItems() {
        menuBadge=0;
    }

    public enum MenuType {
        MenuTypeText,
        MenuTypeImage
    }

    public enum MenuSource {
        PublicationDetails,
        Store
    }

    public enum MenuAction
    {
        MenuProposeOffer, MenuProposeCover, MenuVisitTrader, MenuShowTrick, MenuShowSettings, MenuLikeAction,
        MenuReportGeo, MenuShareStore, MenuShowMaps,

        MenuChangeAdress, MenuAdressAuto, MenuAdressNotRappel,

        //PARTAGE
        MenuPartager
    }
}
