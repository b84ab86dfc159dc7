/*
 * Maps one journal entry as a persistent entity. journalId points back to the owning Journal,
 * whose entries collection is mapped by this field. Tags are linked through the Entry_Tag join
 * table by its entry_id and tag_id columns.
 */
package org.cydetix.pj.data;

import java.util.Date;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.CascadeType;

/**
 * One journal entry. Its tags load with it, and saving it saves its new tags; a tag is shared by
 * every entry that carries it.
 */
@Entity
public class Entry {

	/**
	 * Generated on the first save; since this is an int, an entry that was never saved reads 0.
	 */
	@Id
	@GeneratedValue
	private int id;

	/**
	 * Stored in the journal_id column. This side owns the link, so setting it decides which
	 * journal the entry is saved under.
	 */
	@ManyToOne
	@JoinColumn(name = "journal_id")
	private Journal journalId;

	@Temporal(TemporalType.TIMESTAMP)
	private Date createDate;

	private boolean privateEntry;

	private String description;

	private String content;

	@ManyToMany(fetch = FetchType.EAGER)
	@JoinTable(name = "Entry_Tag", joinColumns = @JoinColumn(name = "entry_id"),
			inverseJoinColumns = @JoinColumn(name = "tag_id"))
	@Cascade(CascadeType.SAVE_UPDATE)
	private Set<Tag> tags;

	/**
	 * No-argument constructor that the persistence provider uses to build loaded entries.
	 */
	public Entry() {
	}

	/**
	 * Keeps the given tag set as is; tags not yet stored are saved along with the entry through
	 * the save-update cascade.
	 */
	public Entry(Journal journal, Date createDate, boolean privateEntry, String description,
			String content, Set<Tag> tags) {
		this.journalId = journal;
		this.createDate = createDate;
		this.privateEntry = privateEntry;
		this.description = description;
		this.content = content;
		this.tags = tags;
	}

	public int getId() {
		return id;
	}

	public Journal getJournalId() {
		return journalId;
	}

	public void setJournalId(Journal journal) {
		this.journalId = journal;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public boolean getPrivateEntry() {
		return privateEntry;
	}

	public void setPrivateEntry(boolean privateEntry) {
		this.privateEntry = privateEntry;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Set<Tag> getTags() {
		return tags;
	}

	public void setTags(Set<Tag> tags) {
		this.tags = tags;
	}
}
