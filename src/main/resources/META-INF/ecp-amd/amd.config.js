require.config({
	"baseUrl": "assets",
	"paths": {
		"std": "assets/std"
	}
});
