/*
 * Converts LFK projects between streaming JSON and LfkProject objects with their questions,
 * answers and uploads. Parsing descends from a project array to each project, its clientQuestions
 * with their answers, and its uploads; each field branch consumes exactly one JSON value and
 * unknown fields are skipped, so the reader stays aligned. Parsed questions are linked to their
 * project and neighbours and numbered. Writing emits the same field names the parser reads, and a
 * reduced form leaves out the questions.
 */
package campus.android.bildungscentrum.de.ocmobil.sync.helper.mex;

import campus.android.bildungscentrum.de.ocmobil.helper.JsonToBeanConverter;
import campus.android.bildungscentrum.de.ocmobil.helper.mex.Base64;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.mex.LfkAnswer;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.mex.LfkProject;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.mex.LfkProjectType;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.mex.LfkQuestion;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.mex.LfkQuestionStatus;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.mex.LfkQuestionType;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.mex.LfkStatus;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.mex.LfkUpload;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Streaming JSON parser and writer for LFK projects.
 */

public class LfkProjektJsonHandler {
	/**
	 * Expects the reader at an array of project objects; an empty array yields an empty list, and
	 * the reader ends just past the closing bracket.
	 */
	public List<LfkProject> parseLfkProjectList(JsonReader reader) throws IOException {

		List<LfkProject> parsedList = new ArrayList<>();

		reader.beginArray();
		while (reader.hasNext()) {
			parsedList.add(parseLfkProjekt(reader));
		}
		reader.endArray();

		return parsedList;
	}

	/**
	 * Consumes one project object; fields absent from the JSON keep whatever the LfkProject
	 * constructor sets.
	 */
	public LfkProject parseLfkProjekt(JsonReader reader) throws IOException {

		LfkProject project = new LfkProject();

		reader.beginObject();

		// Keys may come in any order, but each branch must consume exactly its own value, because
		// the next turn calls nextName and fails on a leftover value.
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("id")) {
				project.setId(reader.nextLong());
			} else if (name.equals("typ")) {
				// A name that is not an LfkProjectType constant makes valueOf throw; the exception
				// is swallowed and typ stays unset.
				try {
					project.setTyp(LfkProjectType.valueOf(reader.nextString()));
				} catch (Exception e) {
				}
			} else if (name.equals("name")) {
				project.setName(reader.nextString());
			} else if (name.equals("institut")) {
				project.setInstitut(reader.nextString());
			} else if (name.equals("readonly")) {
				project.setReadonly(reader.nextBoolean());
			} else if (name.equals("semester")) {
				project.setSemester(reader.nextString());
			} else if (name.equals("abgabe")) {
				// The abgabe object is read through and discarded; the due date comes only from
				// abgabeString.
				reader.beginObject();
				while (reader.hasNext()) {
					reader.skipValue();
				}
				reader.endObject();
			} else if (name.equals("abgabeString")) {
				// If DATEFORMATUTC cannot parse the text, the due date falls back to the current
				// time instead of failing.
				try {
					project.setAbgabe(JsonToBeanConverter.DATEFORMATUTC.parse(reader.nextString()));
				} catch (ParseException e) {
					project.setAbgabe(new Date());
				}
			} else if (name.equals("berufsfeld")) {
				project.setBerufsfeld(reader.nextLong());
			} else if (name.equals("branche")) {
				project.setBranche(reader.nextLong());
			} else if (name.equals("uid")) {
				project.setUid(reader.nextLong());
			} else if (name.equals("status")) {
				// status arrives as a string for LfkStatus.getStatus; the writer sends getLabel()
				// here.
				project.setStatus(LfkStatus.getStatus(reader.nextString()));
			} else if (name.equals("openQuestions")) {
				project.setOpenQuestions(reader.nextInt());
			} else if (name.equals("changed")) {
				project.setChanged(reader.nextBoolean());
			} else if (name.equals("clientQuestions") && reader.peek() != JsonToken.NULL) {

				// Reached only for a non-null clientQuestions array; a JSON null fails the
				// condition and is consumed by the final skipValue, leaving questions unset.
				List<LfkQuestion> questions = new ArrayList<>();

				reader.beginArray();

				// lastQuestion threads the questions into a doubly linked chain, so the first
				// question has no previous and the last no next.
				LfkQuestion lastQuestion = null;
				// Numbers start at 1 and advance only for non-DESCRIPTION questions. Example:
				// DESCRIPTION then two others give unset, 1, 2; a question whose type failed to
				// parse has a null type and is numbered too.
				int currentQuestionNumber = 1;
				while (reader.hasNext()) {
					LfkQuestion newQuestion = parseLfkQuestion(reader);
					newQuestion.setProject(project);
					newQuestion.setPrevious(lastQuestion);
					if (lastQuestion != null) {
						lastQuestion.setNext(newQuestion);
					}
					questions.add(newQuestion);

					lastQuestion = newQuestion;
					if (lastQuestion != null
							&& lastQuestion.getType() != LfkQuestionType.DESCRIPTION) {
						lastQuestion.setQuestionNum(currentQuestionNumber);
						currentQuestionNumber++;
					}
				}

				reader.endArray();

				project.setQuestions(questions);
			} else if (name.equals("firstUpload")) {
				// A null upload is consumed explicitly so the reader advances and the upload stays
				// unset; the writer emits exactly this null for a missing upload.
				if (reader.peek() == JsonToken.NULL) {
					reader.nextNull();
				} else {
					LfkUpload upload = parseLfkUpload(reader);
					project.setFirstUpload(upload);
				}
			} else if (name.equals("secondUpload")) {
				if (reader.peek() == JsonToken.NULL) {
					reader.nextNull();
				} else {
					LfkUpload upload = parseLfkUpload(reader);
					project.setSecondUpload(upload);
				}
			} else if (name.equals("clientUploads") && reader.peek() != JsonToken.NULL) {
				// clientUploads entries are stepped over without being stored.
				reader.beginArray();
				while (reader.hasNext()) {
					reader.skipValue();
				}
				reader.endArray();
			} else if (name.equals("questions") && reader.peek() != JsonToken.NULL) {
				// Questions under the questions key are parsed only to advance the reader and then
				// dropped; only clientQuestions fill the project.
				reader.beginArray();
				while (reader.hasNext()) {
					parseLfkQuestion(reader);
				}
				reader.endArray();
			} else {
				// Any other key, or a null clientQuestions, clientUploads or questions value, is
				// skipped whole, nested content included.
				reader.skipValue();
			}
		}

		reader.endObject();

		return project;
	}

	/**
	 * Reads one question object; project, neighbours and question number are left for the caller
	 * to set.
	 */
	private LfkQuestion parseLfkQuestion(JsonReader reader) throws IOException {
		LfkQuestion question = new LfkQuestion();

		reader.beginObject();

		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("id")) {
				question.setId(reader.nextLong());
			} else if (name.equals("questiontext")) {
				question.setQuestiontext(reader.nextString());
			} else if (name.equals("type")) {
				try {
					question.setType(LfkQuestionType.valueOf(reader.nextString()));
				} catch (Exception e) {
				}
			} else if (name.equals("questiontitle")) {
				question.setQuestiontitle(reader.nextString());
			} else if (name.equals("status")) {
				// status is numeric here and mapped by LfkQuestionStatus.getStatus; the writer
				// sends getNumber().
				question.setStatus(LfkQuestionStatus.getStatus(reader.nextInt()));
			} else if (name.equals("nr")) {
				question.setNr(reader.nextInt());
			} else if (name.equals("version")) {
				question.setVersion(reader.nextInt());
			} else if (name.equals("solved")) {
				question.setSolved(reader.nextBoolean());
			} else if (name.equals("imagedatabase64")) {
				// A null image is skipped, an empty string leaves the image unset, and any other
				// string is Base64-decoded into the image bytes.
				if (reader.peek() != JsonToken.NULL) {
					String b64 = reader.nextString();
					if (!"".equals(b64)) {
						question.setImage(Base64.decode(b64));
					}
				} else {
					reader.skipValue();
				}
			} else if (name.equals("answers") && reader.peek() != JsonToken.NULL) {

				// Each answer gets a back reference to this question; a null answers value falls
				// to the skip branch and leaves answers unset.
				List<LfkAnswer> answers = new ArrayList<>();

				reader.beginArray();

				while (reader.hasNext()) {
					LfkAnswer newAnswer = parseLfkAnswer(reader);
					newAnswer.setQuestion(question);
					answers.add(newAnswer);
				}

				reader.endArray();

				question.setAnswers(answers);
			} else {
				reader.skipValue();
			}
		}

		reader.endObject();

		return question;
	}

	/**
	 * Reads one answer object for the caller to attach; the image follows the same null, empty and
	 * Base64 rules as for questions.
	 */
	private LfkAnswer parseLfkAnswer(JsonReader reader) throws IOException {
		LfkAnswer answer = new LfkAnswer();

		reader.beginObject();

		while (reader.hasNext()) {
			switch (reader.nextName()) {
			case "id":
				answer.setId(reader.nextLong());
				break;
			case "version":
				answer.setVersion(reader.nextInt());
				break;
			case "answertitle":
				answer.setAnswertitle(reader.nextString());
				break;
			case "answertext":
				answer.setAnswertext(reader.nextString());
				break;
			case "checked":
				answer.setChecked(reader.nextBoolean());
				break;
			case "imagedatabase64":
				if (reader.peek() != JsonToken.NULL) {
					String b64 = reader.nextString();
					if (!"".equals(b64)) {
						answer.setImage(Base64.decode(b64));
					}
				} else {
					reader.skipValue();
				}
				break;
			default:
				reader.skipValue();
			}
		}

		reader.endObject();

		return answer;
	}

	/**
	 * Reads one upload object; the null check before the switch keeps a null from reaching typed
	 * reads such as nextLong or nextBoolean.
	 */
	private LfkUpload parseLfkUpload(JsonReader reader) throws IOException {
		LfkUpload upload = new LfkUpload();

		reader.beginObject();

		while (reader.hasNext()) {
			String name = reader.nextName();
			// A null value, as the writer stores an unset field, leaves the field unset.
			if (reader.peek() == JsonToken.NULL) {
				reader.nextNull();
				continue;
			}
			switch (name) {
			case "id":
				upload.setId(reader.nextLong());
				break;
			case "ip":
				upload.setIp(reader.nextString());
				break;
			case "datumString":
				// An unparsable date string falls back to the current time, as for the project due
				// date.
				try {
					upload.setDatum(JsonToBeanConverter.DATEFORMATUTC.parse(reader.nextString()));
				} catch (ParseException e) {
					upload.setDatum(new Date());
				}
				break;
			case "bestanden":
				upload.setBestanden(reader.nextBoolean());
				break;
			case "prozent":
				upload.setProzent(reader.nextDouble());
				break;
			case "result":
				upload.setResult(reader.nextString());
				break;
			default:
				reader.skipValue();
			}
		}

		reader.endObject();

		return upload;
	}

	/**
	 * Writes the projects as an array in list order, each in reduced form without clientQuestions;
	 * parsing such output leaves questions unset.
	 */
	public void serializeLfkProjectList(List<LfkProject> list, JsonWriter writer)
			throws IOException {
		writer.beginArray();

		for (LfkProject p : list) {
			serializeLfkProject(p, true, writer);
		}

		writer.endArray();
	}

	public void serializeLfkProject(LfkProject project, JsonWriter writer) throws IOException {
		serializeLfkProject(project, false, writer);
	}

	/**
	 * Writes fields in a fixed order. typ, status and abgabe are dereferenced or formatted without
	 * a null check, so they must be set, and getQuestions must be non-null unless reducedList is
	 * true.
	 */
	public void serializeLfkProject(LfkProject project, boolean reducedList,
			JsonWriter writer) throws IOException {
		writer.beginObject();

		writer.name("id").value(project.getId());
		writer.name("name").value(project.getName());
		writer.name("typ").value(project.getTyp().toString());
		writer.name("institut").value(project.getInstitut());
		writer.name("readonly").value(project.getReadonly());
		writer.name("semester").value(project.getSemester());
		writer.name("abgabeString").value(JsonToBeanConverter.DATEFORMATUTC.format(project.getAbgabe()));
		writer.name("berufsfeld").value(project.getBerufsfeld());
		writer.name("branche").value(project.getBranche());
		writer.name("uid").value(project.getUid());
		writer.name("status").value(project.getStatus().getLabel());
		writer.name("openQuestions").value(project.getOpenQuestions());
		writer.name("changed").value(project.isChanged());

		if (!reducedList) {
			writer.name("clientQuestions");
			writer.beginArray();
			for (LfkQuestion question : project.getQuestions()) {
				writeLfkQuestion(question, writer);
			}
			writer.endArray();
		}
		// Missing uploads are written as explicit nulls rather than omitted, matching the parser's
		// null branches for these keys.
		if (project.getFirstUpload() != null) {
			writer.name("firstUpload");
			writeLfkUpload(project.getFirstUpload(), writer);
		} else {
			writer.name("firstUpload").nullValue();
		}
		if (project.getSecondUpload() != null) {
			writer.name("secondUpload");
			writeLfkUpload(project.getSecondUpload(), writer);
		} else {
			writer.name("secondUpload").nullValue();
		}

		writer.endObject();
	}

	/**
	 * datum must be set, since it is formatted with DATEFORMATUTC without a null check.
	 */
	private void writeLfkUpload(LfkUpload first, JsonWriter writer) throws IOException {
		writer.beginObject();

		writer.name("id").value(first.getId());
		writer.name("ip").value(first.getIp());
		writer.name("datumString").value(JsonToBeanConverter.DATEFORMATUTC.format(first.getDatum()));
		writer.name("bestanden").value(first.getBestanden());
		writer.name("prozent").value(first.getProzent());
		writer.name("result").value(first.getResult());

		writer.endObject();
	}

	/**
	 * status, type and the answers list must be non-null. The question number is not written;
	 * parsing rebuilds it from the order of clientQuestions.
	 */
	private void writeLfkQuestion(LfkQuestion question, JsonWriter writer) throws IOException {
		writer.beginObject();

		writer.name("id").value(question.getId());
		writer.name("questiontext").value(question.getQuestiontext());
		writer.name("questiontitle").value(question.getQuestiontitle());
		writer.name("status").value(question.getStatus().getNumber());
		writer.name("nr").value(question.getNr());
		writer.name("version").value(question.getVersion());
		writer.name("solved").value(question.getSolved());
		writer.name("type").value(question.getType().toString());

		// A missing image is written as null, which the parser skips; present bytes are
		// Base64-encoded.
		if (question.getImage() != null) {
			writer.name("imagedatabase64").value(Base64.encodeBytes(question.getImage()));
		} else {
			writer.name("imagedatabase64").nullValue();
		}

		writer.name("answers");
		writer.beginArray();
		for (LfkAnswer answer : question.getAnswers()) {
			writeLfkAnswer(answer, writer);
		}
		writer.endArray();

		writer.endObject();
	}

	private void writeLfkAnswer(LfkAnswer answer, JsonWriter writer) throws IOException {
		writer.beginObject();

		writer.name("id").value(answer.getId());
		writer.name("version").value(answer.getVersion());
		writer.name("answertitle").value(answer.getAnswertitle());
		writer.name("answertext").value(answer.getAnswertext());
		writer.name("checked").value(answer.getChecked());

		if (answer.getImage() != null) {
			writer.name("imagedatabase64").value(Base64.encodeBytes(answer.getImage()));
		} else {
			writer.name("imagedatabase64").nullValue();
		}

		writer.endObject();
	}
}
