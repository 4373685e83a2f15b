package libs.epixx.vorbis;

import com.jcraft.jorbis.Comment;

public class VorbisComment extends Comment {
	public VorbisComment() {
		init();
	}

	public int getCommentCount() {
		return comments;
	}
}
