/*
 * Reads and writes the catalog tree of families, where rows link to their parent through the
 * parent_id column and an order value of -1 marks free-catalog entries. The browsing queries (root
 * families, by family id, by parent) leave out order -1 rows, while findAllFreeCatalog returns
 * only those rows. subItemsExistForFamilyId and uniqueSubItemForFamilyId count children by
 * parent_id without that filter, so together they tell whether a family has several children or
 * exactly one.
 */
package com.pelrilin.zeens.data.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.pelrilin.zeens.data.bean.CatalogItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CatalogItemDAO extends BaseDaoImpl<CatalogItem, Long> {

	  public CatalogItemDAO(ConnectionSource connectionSource, Class<CatalogItem> dataClass) throws SQLException {
          super(connectionSource, dataClass);
      }

      /**
       * Each item is saved on its own; a failure on one is printed and the loop goes on with the
       * next.
       */
      public void insertItems(List<CatalogItem> items) {
          for (CatalogItem item : items) {
              this.insertItem(item);
          }
      }

      public void insertItem(CatalogItem item) {
          try {
              this.createOrUpdate(item);
          }
          catch (SQLException e) {
              e.printStackTrace();
          }
      }

      /**
       * Never returns null: an empty table and a failed query both give a new empty list.
       */
      public List<CatalogItem> findAll() {
          List<CatalogItem> items = new ArrayList<CatalogItem>();
          try {
              List<CatalogItem> allItems = this.queryForAll();
              if (allItems != null && allItems.size() > 0) {
                  items = allItems;
              } 
          }
          catch (SQLException e) {
              e.printStackTrace();
          }
          return items;	
      }

  	/**
  	 * Roots are rows with no parent_id; the result is null if the query fails.
  	 */
  	public List<CatalogItem> findRootFamilies() {
          List<CatalogItem> items = null;
          try {
              items = this.queryBuilder()
                      .where()
                      .isNull("parent_id")
                      .and()
                      .not()
                      .eq("order", -1)
                      .query();
          }
          catch (SQLException e) {
              e.printStackTrace();
          }
          return items;
      }

      public List<CatalogItem> findByFamilyId(String familyId) {
          List<CatalogItem> items = null;
          try {
              items = this.queryBuilder()
                      .where()
                      .eq("familyId", familyId)
                      .and()
                      .not()
                      .eq("order", -1)
                      .query();
          }
          catch (SQLException e) {
              e.printStackTrace();
          }
          return items;
      }

    /**
     * Unlike findByFamilyId, this does not skip order -1 rows, and it returns the first match or
     * null.
     */
    public CatalogItem getFamilyById(String familyId) {
          CatalogItem items = null;
          try {
           items = this.queryBuilder()
                      .where()
                      .eq("familyId", familyId)
                      .queryForFirst();
          }
          catch (SQLException e) {
              e.printStackTrace();
          }
          return items;
      }

      public List<CatalogItem> findByParentId(String parentId) {
          List<CatalogItem> items = null;
          try {
              items = this.queryBuilder()
                      .where()
                      .eq("parent_id", parentId)
                      .and()
                      .not()
                      .eq("order", -1)
                      .query();
          }
          catch (SQLException e) {
              e.printStackTrace();
          }
          return items;
      }

      public List<CatalogItem> findAllFreeCatalog() {
          List<CatalogItem> items = null;
          try {
              items = this.queryBuilder()
                      .where()
                      .eq("order", -1)
                      .query();
          }
          catch (SQLException e) {
              e.printStackTrace();
          }
          return items;
      }

	  public boolean hasFreeCatalog() {
	        return findAllFreeCatalog().size() > 0;
	  }
	  
	  /**
	   * Reads every row through findAll, so an empty or unreadable table means nothing is deleted.
	   */
	  public void deleteAll() {
		  List<CatalogItem> allItems = findAll();
		  
		  try {
			delete(allItems);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	  }
	  
	  
    /**
     * The count must exceed one, so a parent with one child gives false, one with two children
     * gives true, and a query error gives false.
     */
    public boolean subItemsExistForFamilyId(String parentId) {
        boolean exists = false;
        try {
            Long count = this.queryBuilder()
                    .where()
                    .eq("parent_id", parentId)
                    .countOf();
            if (count > 1) {
                exists = true;
            }
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        return exists;
    }

    /**
     * Returns the familyId of the only child when exactly one row has this parent_id; zero or
     * several children, or a query error, give null.
     */
    public String uniqueSubItemForFamilyId(String parentId) {
        String subItemId = null;
        try {
            List<CatalogItem> items = this.queryBuilder()
                    .where()
                    .eq("parent_id", parentId)
                    .query();
            if (items.size() == 1) {
                subItemId = items.get(0).getFamilyId();
            }
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        return subItemId;
    }

}
