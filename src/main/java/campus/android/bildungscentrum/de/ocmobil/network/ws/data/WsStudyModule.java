/*
 * Holds one study module as a mutable bean with one plain getter and setter per field and no logic
 * between them. Every field starts as null except the description field list, which starts as an
 * empty ArrayList. Nothing is validated, converted or computed, so each getter returns exactly the
 * last value given to its setter. The hour fields, ECTS, workload and person ids are wrapper
 * types, so a value that was never set stays null rather than zero.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class WsStudyModule.
 * 
 * 
 */
public class WsStudyModule {

	/**
	 * Kept as free text, and the class checks no allowed values, so any string or null is stored.
	 */
	private String status;

	private String institut;

	/** The web grouping. */
	private String webGruppierung;

	private String produktart;

	private String produktkuerzel;

	private String studiengang;

	private String abschluss;

	private String semester;

	private String modul;

	/**
	 * Module ids are Integer while the person and study program ids below are Long, so
	 * Integer.equals(Long) is false even for the same number and values must be converted before
	 * comparing.
	 */
	private Integer modulId;

	private Integer modulFid;

	private Integer ue;

	private String pruefungsleistung;

	private Integer ects;

	/**
	 * Held as a String, not a Boolean, so whatever text the sender used is kept without parsing.
	 */
	private String inAutocompleteList;

	private Long studiengangTnId;

	/** personId of the study program director */
	private Long dekanId;

	/** personId OF the first module manager */
	private Long modulLeiterId;

	/** personId of the second module manager */
	private Long modulLeiter2Id;

	/** in person hours */
	private Double praesenzstd;

	/** private study hours */
	private Double eigenstudium;

	/** Student Consulting hours */
	private Double studentConsulting;

	/**
	 * Stored on its own: nothing here adds praesenzstd, eigenstudium and studentConsulting into
	 * it, so it can differ from their sum.
	 */
	private Double workload;

	/** The fields. */
	private List<WsStudyModuleDescriptionField> fields = new ArrayList<WsStudyModuleDescriptionField>();

	/**
	 * @return the personId of the first module manager
	 */
	public Long getModulLeiterId() {
		// Returns null when no manager was set; unboxing that result into a long throws a
		// NullPointerException.
		return modulLeiterId;
	}

	public void setModulLeiterId(Long modulLeiterId) {
		this.modulLeiterId = modulLeiterId;
	}

	public Long getModulLeiter2Id() {
		return modulLeiter2Id;
	}

	public void setModulLeiter2Id(Long modulLeiter2Id) {
		this.modulLeiter2Id = modulLeiter2Id;
	}

	public Long getDekanId() {
		return dekanId;
	}

	public void setDekanId(Long dekanId) {
		this.dekanId = dekanId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getInstitut() {
		return institut;
	}

	public void setInstitut(String institut) {
		this.institut = institut;
	}

	/**
	 * Gets the web grouping.
	 * 
	 * @return the web grouping
	 */
	public String getWebGruppierung() {
		return webGruppierung;
	}

	/**
	 * Sets the web grouping.
	 * 
	 * @param webGruppierung
	 *            the new web grouping
	 */
	public void setWebGruppierung(String webGruppierung) {
		this.webGruppierung = webGruppierung;
	}

	public String getProduktart() {
		return produktart;
	}

	public void setProduktart(String produktart) {
		this.produktart = produktart;
	}

	public String getProduktkuerzel() {
		return produktkuerzel;
	}

	public void setProduktkuerzel(String produktkuerzel) {
		this.produktkuerzel = produktkuerzel;
	}

	public String getStudiengang() {
		return studiengang;
	}

	public void setStudiengang(String studiengang) {
		this.studiengang = studiengang;
	}

	public String getAbschluss() {
		return abschluss;
	}

	public void setAbschluss(String abschluss) {
		this.abschluss = abschluss;
	}

	public String getSemester() {
		return semester;
	}

	public void setSemester(String semester) {
		this.semester = semester;
	}

	public String getModul() {
		return modul;
	}

	public void setModul(String modul) {
		this.modul = modul;
	}

	public Integer getModulId() {
		return modulId;
	}

	public void setModulId(Integer modulId) {
		this.modulId = modulId;
	}

	public Integer getModulFid() {
		return modulFid;
	}

	public void setModulFid(Integer modulFid) {
		this.modulFid = modulFid;
	}

	public Integer getUe() {
		return ue;
	}

	public void setUe(Integer ue) {
		this.ue = ue;
	}

	public String getPruefungsleistung() {
		return pruefungsleistung;
	}

	public void setPruefungsleistung(String pruefungsleistung) {
		this.pruefungsleistung = pruefungsleistung;
	}

	/**
	 * May be null, so summing credits over several modules must skip or default missing values
	 * before unboxing.
	 */
	public Integer getEcts() {
		return ects;
	}

	public void setEcts(Integer ects) {
		this.ects = ects;
	}

	public String getInAutocompleteList() {
		return inAutocompleteList;
	}

	public void setInAutocompleteList(String inAutocompleteList) {
		this.inAutocompleteList = inAutocompleteList;
	}

	public Long getStudiengangTnId() {
		return studiengangTnId;
	}

	public void setStudiengangTnId(Long studiengangTnId) {
		this.studiengangTnId = studiengangTnId;
	}

	/**
	 * Gets the fields.
	 * 
	 * @return the fields
	 */
	public List<WsStudyModuleDescriptionField> getFields() {
		// Returns the list itself, not a copy, so adding to or removing from the result changes
		// this module.
		return fields;
	}

	/**
	 * Sets the fields.
	 * 
	 * @param fields
	 *            the new fields
	 */
	public void setFields(List<WsStudyModuleDescriptionField> fields) {
		// Stores the given reference as is, so passing null makes getFields return null instead of
		// the initial empty list.
		this.fields = fields;
	}

	/**
	 * @return the praesenzstd
	 */
	public Double getPraesenzstd() {
		// Returns null for hours that were never set, which is distinct from 0.0.
		return praesenzstd;
	}

	public void setPraesenzstd(Double praesenzstd) {
		this.praesenzstd = praesenzstd;
	}

	/**
	 * @return the eigenstudium
	 */
	public Double getEigenstudium() {
		return eigenstudium;
	}

	public void setEigenstudium(Double eigenstudium) {
		this.eigenstudium = eigenstudium;
	}

	/**
	 * @return the studentConsulting
	 */
	public Double getStudentConsulting() {
		return studentConsulting;
	}

	public void setStudentConsulting(Double studentConsulting) {
		this.studentConsulting = studentConsulting;
	}

	public Double getWorkload() {
		return workload;
	}

	public void setWorkload(Double workload) {
		this.workload = workload;
	}

}
