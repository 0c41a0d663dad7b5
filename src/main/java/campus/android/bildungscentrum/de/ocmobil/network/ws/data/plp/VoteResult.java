/*
 * Holds an array of VoteAnswers; toString prints it with Arrays.toString, which gives "null" while
 * no array is set.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp;

import java.util.Arrays;

public class VoteResult {

  private VoteAnswers[] answers;

  public VoteAnswers[] getAnswers() {
	return answers;
  }

  public void setAnswers(VoteAnswers[] answers) {
	this.answers = answers;
  }

  @Override
  public String toString() {
	return "VoteResult [answers=" + Arrays.toString(answers) + "]";
  }
}
