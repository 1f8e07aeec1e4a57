/*
 * Checks that a RunningServerException survives being encoded into a fail message by
 * RetMsgEncoderForRunning and decoded by RetMsgDecoder. It must come back as the same subclass,
 * with its message and its CODE and DATA entries. One round-trip helper does the encoding,
 * decoding and checks. The two tests pass a biz exception, tagged "RSBE", and a sys exception,
 * tagged "RSLE".
 */
package running.common;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import running.exception.RunningServerBizException;
import running.exception.RunningServerException;
import running.exception.RunningServerSysException;

class RetMsgDecoderTest {

	/** Encodes ex as SyncServer.ExecuteServiceForHttp does, decodes it and returns what checkReturnValue throws. */
	private static Exception roundTrip(RunningServerException ex, String expectedType) throws Exception {
		ex.data.put("CODE", "E1042");
		ex.data.put("DATA", "<NewDataSet />");
		// getResult is false for a fail message. checkReturnValue rethrows the decoded exception,
		// and assertThrows captures it for the checks that follow.
		RetMsgDecoder decoder = new RetMsgDecoder(RetMsgEncoderForRunning.createFailMessage(ex));
		assertFalse(decoder.getResult());
		assertEquals(expectedType, decoder.getExceptionType());
		Exception back = assertThrows(Exception.class, decoder::checkReturnValue);
		assertEquals(ex.getMessage(), back.getMessage());
		assertEquals("E1042", ((RunningServerException) back).data.get("CODE"));
		assertEquals("<NewDataSet />", ((RunningServerException) back).data.get("DATA"));
		return back;
	}

	@Test
	void givesBackABizException() throws Exception {
		assertInstanceOf(RunningServerBizException.class, roundTrip(new RunningServerBizException("Order 7 is closed"), "RSBE"));
	}

	@Test
	void givesBackASysException() throws Exception {
		assertInstanceOf(RunningServerSysException.class, roundTrip(new RunningServerSysException("Connection refused"), "RSLE"));
	}
}
