package com.elretra.manager.commonmodule.response;

import java.io.Serializable;

/**
 * Answer to an accepted or refused invite (cloud/handle_invite_notice); only its success is read.
 */
public class HandleInviteNoticeModel implements Serializable {
}
