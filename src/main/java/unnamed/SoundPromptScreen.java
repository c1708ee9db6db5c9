package unnamed;

/**
 * The start-up sound question: asks whether to play with sound,
 * sets the sound option (Yes starts the music, as Options' Sound ON does) and
 * goes on to LoginScreen for a new player, else to the lobby.
 */
public final class SoundPromptScreen extends BaseScreen
{
    public TextArea question;

    public final void initScreen()
    {
        super.initScreen();
        question = new TextArea(this);
        question.style.font = game.fonts[1];
        question.style.fgColor = -1;
        question.style.flags = 0x30000;
        question.scrollBarWidth = 0;
        question.setBounds(4, game.headerHeight, 120, game.contentHeight);
        question.setText("Enable sound?");
        createPanels();
        state = 3;
        stepTransition(false);
        startOpening();
    }

    public final void onOpened()
    {
        PokerApp.setSoftkeys(0, 1);
        addSoftkeys();
        requestRepaint();
    }

    public final void handleKey(int key)
    {
        super.handleKey(key);
        if(state != 0)
            return;
        switch(key)
        {
        case 0x800000:
        case 0x4000000:
            game.profile.sound = 1;
            // Only the Yes keys start playback; the No keys just store 0.
            game.playSound(2, -1);
            break;
        case 0x1000000:
        case 0x2000000:
            game.profile.sound = 0;
            break;
        default:
            // Any other key does nothing; only the four handled keys close the screen.
            return;
        }
        removeSoftkeys();
        startClosing();
    }

    public final void onClosed()
    {
        super.onClosed();
        // The sound choice is already stored, so it holds whichever screen comes next.
        if(game.profile.userId <= 0 && !game.guestMode)
        {
            ScreenManager.replace(new LoginScreen());
            return;
        }
        ScreenManager.replace(new LobbyScreen());
    }

    public final void onTimer(int id)
    {
        // Timer 5001 drives each step of the slide animation.
        if(id == 5001)
            stepTransition(true);
    }
}
