/*
 * Join row that links one publication to one publications flow, so a publication can sit in many
 * flows and a flow can hold many publications. Both links are required, and reading a row also
 * loads both linked objects in full.
 */
package com.pelrilin.zeens.data.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelrilin.zeens.data.dao.PublicationsFlowJoinDAO;

@DatabaseTable(tableName = "publications_flow_join", daoClass = PublicationsFlowJoinDAO.class)
public class PublicationsFlowJoin {

    public static final String COLUMN_NAME_PUBLICATION_FLOW_TYPE = "flow_type";

    /**
     * The boxed Long stays null until ORMLite assigns the generated id on create.
     */
    @DatabaseField(generatedId = true)
    private Long id;

    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private Publication publication;

    @DatabaseField(canBeNull = false, columnName = COLUMN_NAME_PUBLICATION_FLOW_TYPE, foreign = true, foreignAutoRefresh = true)
    private PublicationsFlow flow;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public PublicationsFlow getFlow() {
        return flow;
    }

    public void setFlow(PublicationsFlow category) {
        this.flow = category;
    }

    public Publication getPublication() {
        return publication;
    }

    public void setPublication(Publication publication) {
        this.publication = publication;
    }



}
